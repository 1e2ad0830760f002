/*
 * Shows one media item full screen with a toolbar title, a bottom action bar and, for video items,
 * play and progress controls. The base fragment drives it through callbacks: onCurrentItemChanged
 * rebinds the title and control visibility, the play callbacks update the play button and time
 * labels, and updateBackground switches between shown and hidden chrome. Bar and popup-menu
 * actions call shared extension helpers and the activity-scoped view model. On Android 11 and
 * later, delete and rename first go through a system confirmation, and onActivityResult completes
 * them.
 */
package com.fenvaro.photos.gallery.common.lib.ui.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ext.addToAlbum
import com.fenvaro.photos.gallery.simple.ext.editMedia
import com.fenvaro.photos.gallery.simple.ext.openMedia
import com.fenvaro.photos.gallery.simple.ext.requestDeleteMedia
import com.fenvaro.photos.gallery.simple.ext.requestRenameMedia
import com.fenvaro.photos.gallery.simple.ext.setFullScreen
import com.fenvaro.photos.gallery.simple.ext.shareMedia
import com.fenvaro.photos.gallery.simple.ext.toPopupContext
import com.fenvaro.photos.gallery.simple.ui.MediaActionDialogs
import com.fenvaro.photos.gallery.simple.viewmodel.SimpleDetailViewModel
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar
import gallery.detail.BaseDetailFragment
import app.dialog.MediaInfoFragment
import gift.GiftHelper
import app.gallery.listener.MediaItemListener
import app.gallery.listener.ViewLifecycleListener
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import promo.PromoConfig
import util.VersionUtils
import app.gallery.util.TimeFormatter

class VideoDetailFragment : BaseDetailFragment() {
    private lateinit var mToolbar: Toolbar
    private lateinit var mTitle: TextView
    private lateinit var mSubTitle: TextView
    private lateinit var mBottomControlBar: DetailBottomControlBar
    private lateinit var mPlayBtn: AppCompatImageView
    private lateinit var mVideoProgressLayout: ViewGroup
    private lateinit var mVideoTotalTimeView: TextView
    private lateinit var mVideoCurrentTimeView: TextView
    /**
     * Scoped to the activity, so this fragment shares one instance with the activity and its other
     * fragments.
     */
    private val viewModel: SimpleDetailViewModel by activityViewModels()

    /**
     * Set only for video items, so after a non-video item it keeps the last video's value, which
     * onDetailShown shows again.
     */
    private var videoDuration: Long = 0
    /**
     * True whenever playback is not running; hideControlsAfterDelay checks it at run time, so
     * pausing cancels a pending auto-hide.
     */
    private var isPaused = false
    private var isHidden = false
    private var isLocked = false

    /**
     * Assigned in renameItem on Android 11+, before the system rename request, and kept in the
     * saved instance state. The
     * RESULT_CODE_MODIFY_MEDIA result reads them, so they must be set before that result arrives.
     */
    private lateinit var mNewItemName: String
    private lateinit var mNewItemPath: String

    companion object {
        // Request codes for the system delete and rename confirmations
        private const val RESULT_CODE_DELETE_MEDIA = 2
        private const val RESULT_CODE_MODIFY_MEDIA = 3
        /**
         * Bundle keys for the pending rename target, written in onSaveInstanceState and read back
         * in onCreate.
         */
        private const val KEY_NEW_ITEM_NAME = "new_item_name"
        private const val KEY_NEW_ITEM_PATH = "new_item_path"

        fun newInstance(): VideoDetailFragment {
            return VideoDetailFragment()
        }
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_simple_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores only keys that were saved, so fields never assigned before recreation stay
        // unset.
        savedInstanceState?.getString(KEY_NEW_ITEM_NAME)?.let { mNewItemName = it }
        savedInstanceState?.getString(KEY_NEW_ITEM_PATH)?.let { mNewItemPath = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Guarded because reading an unassigned lateinit property throws.
        if (::mNewItemName.isInitialized) outState.putString(KEY_NEW_ITEM_NAME, mNewItemName)
        if (::mNewItemPath.isInitialized) outState.putString(KEY_NEW_ITEM_PATH, mNewItemPath)
    }

    override fun isDismissSupported(): Boolean {
        return false
    }

    override fun isTransitionEnabled(): Boolean {
        return false
    }

    override fun onCurrentItemChanged(mediaItem: MediaItem?) {
        // Resets playback state per item, so an auto-hide scheduled for the previous item finds
        // isPaused true and does nothing.
        isPaused = true
        isHidden = false
        mediaItem?.let {
            // Binding is posted to mTitle's message queue, so it runs later than the visibility
            // updates below.
            mTitle.post {
                bindTitle(it)
            }
            val isVideo = it is VideoItem
            setVideoControlsVisible(isVideo)
            if (isVideo) {
                // The cast holds because isVideo was checked just above; an unselected play button
                // means not playing.
                videoDuration = (it as VideoItem).duration
                mPlayBtn.isSelected = false
                mVideoTotalTimeView.text = TimeFormatter.formatDuration(videoDuration)
            }
        }
    }

    override fun setupViews(view: View) {
        mToolbar = view.findViewById(R.id.simple_detail_toolbar)
        mToolbar.setNavigationOnClickListener {
            onNavigationClick(it)
        }
        // The gift menu item is wired only when promotions are enabled and gifts are not disabled;
        // its action view must be a GiftSwitchView tied to this fragment's lifecycle.
        if (PromoConfig.isEnabled(mToolbar.context) && !GiftHelper.isGiftDisabled()) {
            activity?.let {
                val item = mToolbar.menu.findItem(R.id.menu_gift)
                val giftSwitchView = item.actionView as GiftSwitchView
                giftSwitchView.attach(lifecycle)
                GiftHelper.setupGiftMenuItem(
                    it,
                    item,
                    giftSwitchView
                )
            }
        }
        mTitle = view.findViewById(R.id.tv_title)
        mSubTitle = view.findViewById(R.id.tv_subtitle)

        mBottomControlBar = view.findViewById(R.id.simple_detail_bottom_bar)
        mBottomControlBar.setMCallback(controlBarCallback)

        mPlayBtn = view.findViewById(R.id.simple_detail_play_btn)
        mPlayBtn.setOnClickListener { btn ->
            togglePlay(btn)
        }

        mVideoProgressLayout = view.findViewById(R.id.video_progress_layout)
        mVideoTotalTimeView = view.findViewById(R.id.video_progress_total_time)
        mVideoCurrentTimeView = view.findViewById(R.id.video_progress_current_time)

    }

    override fun getOverlayContainer(): ViewGroup {
        return mBottomControlBar
    }

    override fun getPrimaryView(): ViewGroup {
        return mToolbar
    }

    override fun onPlayStarted() {
        mPlayBtn.isSelected = true
        isPaused = false
        // Auto-hide is scheduled only while the chrome is visible. Example: play at 0 ms and pause
        // at 1000 ms; at 2000 ms hideControlsAfterDelay sees isPaused true and leaves the controls
        // shown.
        if (!darkMode) {
            mPlayBtn.postDelayed({ hideControlsAfterDelay() }, 2000)
        }
    }

    override fun onPlayStopped() {
        super.onPlayStopped()
        isPaused = true
        mPlayBtn.isSelected = false
        // Resets the elapsed-time label to a zero duration; the total label is left as is.
        mVideoCurrentTimeView.text = TimeFormatter.formatDuration(0)
    }

    override fun onDetailShown() {
        super.onDetailShown()
        // Re-applies the total duration stored by onCurrentItemChanged.
        mVideoTotalTimeView.text = TimeFormatter.formatDuration(videoDuration)
    }

    override fun onPlayProgress(progress: Long, total: Long) {
        mVideoCurrentTimeView.text = TimeFormatter.formatDuration(progress)
    }

    override fun updateBackground(isDark: Boolean) {
        super.updateBackground(isDark)
        // isHidden follows the background, so a pending auto-hide does nothing while the controls
        // are already hidden.
        isHidden = isDark
        getCurrentItem2()?.let {
            if (it is VideoItem) {
                // Only video items toggle these views; for other items they stay hidden, as
                // setVideoControlsVisible left them.
                mPlayBtn.visibility = if (!isDark) View.VISIBLE else View.GONE
                mVideoProgressLayout.visibility = if (isDark) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as a cancelled system dialog, leaves the item untouched.
        if (resultCode == Activity.RESULT_OK) {
            getCurrentItem2()?.let { item ->
                when (requestCode) {
                    RESULT_CODE_DELETE_MEDIA -> {
                        // Before Android 11, deleteItem already deleted directly, so only newer
                        // versions mark the item trashed here.
                        if (VersionUtils.isAndroid11OrLater()) {
                            viewModel.markMediaTrashed(mutableListOf(item))
                        }
                    }

                    RESULT_CODE_MODIFY_MEDIA -> {
                        // Reads the name and path that renameItem stored before starting the
                        // system request.
                        viewModel.renameItem(
                            item,
                            mNewItemName,
                            mNewItemPath,
                            itemChangeListener
                        )
                    }
                }
            }
        }

    }

    /**
     * Updates the current item in place only when its id matches, so a rename that completes after
     * the user moved to another item does not change that item.
     */
    private val itemChangeListener = object : MediaItemListener {
        override fun onItemChanged(newItem: MediaItem) {
            getCurrentItem2()?.let {
                if (it.id == newItem.id) {
                    it.displayName = newItem.displayName
                    it.path = newItem.path
                }
            }
        }
    }

    /**
     * Maps the bar's callbacks to actions: onStart confirms deletion, onViewBound opens the
     * overflow popup anchored to the given view, onRefresh adds to an album and onReset passes the
     * item's uri and mime type to openMedia.
     */
    private val controlBarCallback = object : ViewLifecycleListener {
        override fun onStart() {
            context?.let {
                MediaActionDialogs.showDeleteDialog(it, false) { deleteItem() }
            }
        }

        override fun onViewBound(view: View) {
            activity?.let {
                PopupMenu(
                    it.toPopupContext(),
                    view
                ).apply {
                    inflate(R.menu.menu_simple_detail)
                    setOnMenuItemClickListener(menuItemListener)
                }.show()
            }
        }

        override fun onRefresh() {
            getCurrentItem2()?.let { addToAlbum(it) }
        }

        override fun onReset() {
            context?.let {
                getCurrentItem2()?.let { item ->
                    openMedia(item.getUri(it), item.mimeType)
                }
            }
        }
    }

    /**
     * Each click acts on the item current at click time and then returns false.
     */
    private val menuItemListener = PopupMenu.OnMenuItemClickListener {
        getCurrentItem2()?.let { item ->
            when (it.itemId) {
                R.id.menu_share -> shareMedia(item)

                R.id.menu_edit -> {
                    activity?.let { editMedia(it, item) }
                }

                R.id.menu_rename -> {
                    context?.let {
                        // The dialog's chosen name and path go through renameItem, which picks the
                        // path for the platform version.
                        MediaActionDialogs.showRenameDialog(it,item){ newName, newPath->
                            renameItem(item,newName,newPath)
                        }
                    }
                }

                R.id.menu_info -> {
                    MediaInfoFragment.newInstance(item)
                        .show(childFragmentManager, MediaInfoFragment::class.simpleName)
                }
            }
        }
        return@OnMenuItemClickListener false
    }


    private fun bindTitle(item: MediaItem) {
        mTitle.text = item.title
        mSubTitle.text = TimeFormatter.formatTime(item.getTimestamp())
    }

    private fun onNavigationClick(view: View) {
        // Requested before the back press so the finishing transition runs with no animation.
        activity?.overridePendingTransition(0, 0)
        activity?.onBackPressed()
    }

    /**
     * The button's selected state stands for playing. Example: selected true pauses the video,
     * sets isPaused true and deselects; selected false calls resetVideoState and selects. With no
     * current detail fragment nothing changes.
     */
    private fun togglePlay(view: View) {
        getCurrentDetailFragment()?.let {
            val playing = view.isSelected
            if (playing) {
                it.pauseVideo()
            } else {
                it.resetVideoState()
            }
            isPaused = playing
            view.isSelected = !playing
        }
    }

    private fun hideControlsAfterDelay() {
        // Hides only while the chrome is shown, playback runs, nothing is locked and nothing is
        // already hidden; updateBackground(true) then sets isHidden.
        if (!darkMode && !isPaused && !isLocked && !isHidden) {
            darkMode = true
            setFullScreen(true)
            updateBackground(true)
        }
    }

    private fun deleteItem() {
        getCurrentItem2()?.let {
            val list = mutableListOf(it)
            // Android 11 and later need a system confirmation whose result arrives in
            // onActivityResult; older versions delete at once.
            if (VersionUtils.isAndroid11OrLater()) {
                requestDeleteMedia(list, RESULT_CODE_DELETE_MEDIA)
            } else {
                viewModel.deleteMediaForever(list)
            }
        }
    }

    private fun renameItem(item: MediaItem, newName: String, newPath: String) {
        val list = mutableListOf(item)
        if (VersionUtils.isAndroid11OrLater()) {
            // Stored before the request so the result handler and any saved state can read them.
            mNewItemName = newName
            mNewItemPath = newPath
            requestRenameMedia(list, RESULT_CODE_MODIFY_MEDIA)
        } else {
            viewModel.renameItem(item, newName, newPath, itemChangeListener)
        }
    }

    private fun setVideoControlsVisible(isVisible: Boolean) {
        // Controls appear only for a video while the chrome is visible; in dark mode they stay
        // hidden even for videos.
        if (isVisible && !darkMode) {
            mPlayBtn.visibility = View.VISIBLE
            mVideoProgressLayout.visibility = View.VISIBLE
        } else {
            mPlayBtn.visibility = View.GONE
            mVideoProgressLayout.visibility = View.GONE
        }
    }

}
