/*
 * Shows one video or photo in the detail pager with a toolbar, a bottom action bar, a play button,
 * a mute toggle and a scrubbable strip of video thumbnails. onCurrentItemChanged sets up the
 * duration, the time labels and the thumbnails for each new item. onPlayProgress then scrolls the
 * strip to match the playback position. Touching and scrolling the strip goes the other way: the
 * scroll offset is mapped back to a fraction of the video and passed to seekVideo. Rename and
 * trash run through system consent requests on Android 11 and later, and onActivityResult finishes
 * them using request codes 2 and 3.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import promotion.PromotionFlags
import promotion.PromotionUtils
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ext.editMedia
import com.fenvaro.photos.gallery.simple.ext.openMedia
import com.fenvaro.photos.gallery.simple.ext.setFullScreen
import com.fenvaro.photos.gallery.simple.ext.toPopupContext
import com.fenvaro.photos.gallery.simple.ext.requestRenameMedia
import com.fenvaro.photos.gallery.simple.ext.requestTrashMedia
import com.fenvaro.photos.gallery.simple.ext.saveMediaAs
import com.fenvaro.photos.gallery.simple.ext.shareMedia
import com.fenvaro.photos.gallery.simple.ui.MediaActionDialogs
import com.fenvaro.photos.gallery.simple.viewmodel.SimpleDetailViewModel
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController
import com.fenvaro.photos.gallery.simple.widget.video.frame.VideoThumbnailView
import app.dialog.MediaInfoFragment
import app.gallery.listener.MediaItemListener
import app.gallery.listener.ViewLifecycleListener
import app.gallery.util.StoragePaths
import app.gallery.util.TimeFormatter
import gallery.detail.BaseDetailFragment
import app.settings.HomeSettings
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import gift.GiftHelper
import kotlin.math.abs

class VideoDetailFragment : BaseDetailFragment() {

    /**
     * Scoped to the activity, so every detail fragment in the same activity works on one shared
     * view model.
     */
    private val mViewModel: SimpleDetailViewModel by activityViewModels()

    private lateinit var mToolbar: Toolbar
    private lateinit var mTitle: TextView
    private lateinit var mSubTitle: TextView
    private lateinit var mBottomControlBar: DetailBottomControlBar
    private lateinit var mPlayBtn: AppCompatImageView

    private lateinit var mVideoProgressLayout: ViewGroup
    private lateinit var mVideoTotalTimeView: TextView
    private lateinit var mVideoCurrentTimeView: TextView
    private lateinit var mVideoThumbView: VideoThumbnailView
    private lateinit var mVideoTimeLayout: View


    /**
     * Duration of the current video in the same unit TimeFormatter.formatDuration receives; it
     * stays 0 until a VideoItem becomes current.
     */
    private var mVideoDuration = 0L
    /**
     * Full scrollable width of the thumbnails in pixels, equal to item width times thumbnail
     * count. It converts between scroll offset and playback fraction in both directions.
     */
    private var mItemWidthTotal = 0
    /**
     * Set true on touch-down on the strip and false once scrolling goes idle; while true,
     * hideControlsDelayed will not hide the controls.
     */
    private var mScrolling = false
    /**
     * Captured from mIsPlaying on touch-down. When it is false, playback is restarted after the
     * scrub ends.
     */
    private var mResumeAfterSeek = false

    private var mIsHidden = false
    /**
     * Despite the name, this is true while playback is not running (paused, stopped, newly
     * selected or being scrubbed) and false once onPlayStarted fires. Every branch below reads it
     * that way.
     */
    private var mIsPlaying = false

    /**
     * Only assigned before a rename consent request, and restored from the saved state, so read it
     * only after that path has run.
     */
    private lateinit var mNewItemName: String
    private lateinit var mNewItemPath: String

    private lateinit var mSharePreferenceManager: HomeSettings
    private lateinit var mMuteBtn: AppCompatImageView
    private var mIsMuted: Boolean = false

    /**
     * On Android 11 and later the rename needs user consent, so the target name and path are kept
     * and request code 3 is sent; onActivityResult performs the rename. Older versions rename
     * right away through the view model.
     */
    private fun renameItem(item: MediaItem, name: String, path: String) {
        val list = mutableListOf(item)
        if (StoragePaths.isAndroid11OrLater) {
            mNewItemName = name
            mNewItemPath = path
            requestRenameMedia(list, 3)
        } else {
            mViewModel.renameItem(item, name, path, mItemUpdateListener)
        }
    }

    /**
     * Copies the new name and path onto the displayed item only if it is still the one that was
     * renamed, matched by mediaId. A result that arrives after paging away changes nothing.
     */
    private val mItemUpdateListener: MediaItemListener = object : MediaItemListener {
        override fun onItemChanged(newItem: MediaItem) {
            this@VideoDetailFragment.getCurrentItem2()?.let {
                if (it.mediaId == newItem.mediaId) {
                    it.displayName = newItem.displayName
                    it.path = newItem.path
                }
            }
        }
    }
    /**
     * Callbacks handed to the bottom control bar. onStart confirms and deletes, onViewBound opens
     * the overflow menu anchored to the given view, onRefresh opens the item in another app, and
     * onReset shares it.
     */
    private val mControlCallback: ViewLifecycleListener = object : ViewLifecycleListener {
        override fun onStart() {
            context?.let { context ->
                MediaActionDialogs.showDeleteDialog(context, false) {
                    deleteCurrentItem()
                }
            }
        }

        override fun onViewBound(view: View) {
            activity?.let {
                val popupMenu = PopupMenu(it.toPopupContext(), view)
                popupMenu.inflate(R.menu.gallery_detail_popup_menu)
                popupMenu.setOnMenuItemClickListener(mMenuItemListener)
                popupMenu.show()
            }
        }

        override fun onRefresh() {
            getCurrentItem2()?.let {
                openMedia(it.uri, it.mimeType)
            }
        }

        override fun onReset() {
            context?.let { context ->
                getCurrentItem2()?.let { item ->
                    shareMedia(item)
                }
            }
        }
    }
    private val mMenuItemListener: PopupMenu.OnMenuItemClickListener = PopupMenu.OnMenuItemClickListener { item ->
        onMenuItemClick(item)
    }

    /**
     * Mirrors renameItem. On Android 11 and later it asks consent with request code 2 and marks
     * the item trashed in onActivityResult; earlier versions delete permanently at once.
     */
    private fun deleteCurrentItem() {
        getCurrentItem2()?.let {
            val list = mutableListOf(it)
            if (StoragePaths.isAndroid11OrLater) {
                requestTrashMedia(list, 2)
            } else {
                mViewModel.deleteMediaForever(list)
            }
        }
    }

    /**
     * Wires three listeners onto the strip. The width listener keeps mItemWidthTotal current, the
     * touch listener pauses for scrubbing, and the scroll listener seeks while dragging and
     * resumes when scrolling stops.
     */
    private fun setupThumbnailList(view: VideoThumbnailView) {
        view.mItemWidthChangeListener = (object : VideoThumbnailView.ItemWidthChangeListener {
            override fun onItemWidthChanged(itemWidth: Int, itemCount: Int) {
                mItemWidthTotal = itemWidth * itemCount
            }
        })
        view.setOnTouchListener { touchedView, e ->
            return@setOnTouchListener onThumbnailTouch(touchedView, e)
        }
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // newState 0 stopped
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mScrolling = false
                    if (mIsPlaying) {
                        if (!mResumeAfterSeek) {
                            mVideoTimeLayout.postDelayed({
                                getCurrentDetailFragment()?.resetVideoState()
                                mPlayBtn.setSelected(true)
                                mIsPlaying = false
                                mResumeAfterSeek = true
                            }, 400)
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager: LinearLayoutManager =
                    recyclerView.getLayoutManager() as LinearLayoutManager
                // Rebuilds the scroll offset from the first visible item, treating item 0 as
                // mHalfScreenWidth wide. Example: position 3, half width 540, item width 100, left
                // -40 gives 540 + 2*100 + 40 = 780 px, and with a 2000 px total the fraction is
                // 0.39.
                val position = layoutManager.findFirstVisibleItemPosition()
                val view = layoutManager.findViewByPosition(position)
                var scrollX = 0
                if (view != null) {
                    scrollX = when {
                        position < 1 -> {
                            abs(view.left)
                        }
                        else -> {
                            mVideoThumbView.mHalfScreenWidth + (position - 1) * mVideoThumbView.mItemWidth + abs(
                                view.left
                            )
                        }
                    }
                }
                val scrollXProgress = scrollX * 1.0f / mItemWidthTotal
                // Seeking only happens while playback is not running, which includes the scrub
                // itself since touch-down sets mIsPlaying. Scrolls caused by onPlayProgress during
                // playback therefore do not seek back.
                if (mIsPlaying) {
                    getCurrentDetailFragment()?.seekVideo(scrollXProgress)
                    mVideoCurrentTimeView.text =
                        TimeFormatter.formatDuration((mVideoDuration * scrollXProgress).toLong())
                }
            }
        })
    }

    /**
     * Touch-down pauses the video and shows the time overlay, and touch-up hides the overlay after
     * 1 s. Returning false leaves the event to the RecyclerView so the strip still scrolls.
     */
    private fun onThumbnailTouch(view: View, e: MotionEvent): Boolean {
        when (e.getActionMasked()) {
            MotionEvent.ACTION_DOWN -> {
                mResumeAfterSeek = mIsPlaying
                mVideoTimeLayout.visibility = View.VISIBLE
                getCurrentDetailFragment()?.pauseVideo()
                mPlayBtn.setSelected(false)
                mScrolling = true
                mIsPlaying = true
            }

            MotionEvent.ACTION_UP -> {
                mVideoTimeLayout.postDelayed({
                    hideVideoTime()
                }, 1000)
            }
        }
        return false
    }

    private fun hideVideoTime() {
        mVideoTimeLayout.visibility = View.GONE
    }

    /**
     * Only acts when a current item exists and always returns false. Rename goes through a dialog
     * and then renameItem; info, save-as and edit each open their own screen.
     */
    private fun onMenuItemClick(item: MenuItem?): Boolean {
        getCurrentItem2()?.let { mediaItem ->
            when (item?.getItemId()) {
                R.id.rename -> {
                    context?.let { context ->
                        MediaActionDialogs.showRenameDialog(
                            context,
                            mediaItem
                        ) { name, path ->
                            renameItem(
                                mediaItem,
                                name,
                                path
                            )
                        }
                    }
                }
                R.id.get_info -> {
                    MediaInfoFragment.newInstance(mediaItem)
                        .show(childFragmentManager, MediaInfoFragment::class.simpleName)
                }

                R.id.save_as -> {
                    saveMediaAs(mediaItem)
                }

                R.id.edit -> {
                    activity?.let {
                        editMedia(it, mediaItem)
                    }
                }
            }
        }
        return false
    }

    private fun updateTitles(item: MediaItem) {
        // Uses the item's title when it has one, otherwise the formatted timestamp date; the
        // subtitle always shows the time.
        mTitle.text = item.title ?: TimeFormatter.formatDateMedium(item.getTimestamp())
        mSubTitle.text = TimeFormatter.formatTime(item.getTimestamp())
    }

    private fun onNavigateBack(view: View) {
        // Passing 0, 0 turns off the activity transition animation for the back navigation that
        // follows.
        activity?.overridePendingTransition(0, 0)
        activity?.onBackPressed()
    }

    /**
     * The button's selected state means "playing". When selected, a tap pauses; when not selected,
     * resetVideoState starts playback. The state is then flipped locally without waiting for a
     * callback.
     */
    private fun onPlayClick(view: View) {
        getCurrentDetailFragment()?.let {
            val isSelected = view.isSelected
            if (isSelected) {
                it.pauseVideo()
                mIsPlaying = true
            } else {
                it.resetVideoState()
                mIsPlaying = false
            }
            view.isSelected = !isSelected
        }

    }

    /**
     * The title is posted because the text view may not be laid out yet. For videos the thumbnail
     * count is half the duration in seconds, clamped to 1..20. For example, 30 000 gives 15, 60
     * 000 gives 30 capped to 20, and 1 500 gives 0 raised to 1.
     */
    override fun onCurrentItemChanged(item: MediaItem?) {
        mIsPlaying = true
        mIsHidden = false
        item?.let {
            mTitle.post { updateTitles(it) }
            val isVideoItem = it is VideoItem
            updatePlayerVisibility(isVideoItem)
            if (isVideoItem) {
                mVideoDuration = (it as VideoItem).duration
                mPlayBtn.setSelected(false)
                mVideoTotalTimeView.text = TimeFormatter.formatDuration(mVideoDuration)
                mVideoCurrentTimeView.text = TimeFormatter.formatDuration(0)
                var thumbnailCount = mVideoDuration / 1000 / 2
                if (thumbnailCount >= 20) {
                    thumbnailCount = 20
                } else if (thumbnailCount <= 0) {
                    thumbnailCount = 1
                }
                // Set here as well as by the width listener, so progress mapping works before the
                // strip reports its item width.
                mItemWidthTotal = mVideoThumbView.mItemWidth * thumbnailCount.toInt()
                it.getMediaUri()?.let { videoUri ->
                    mVideoThumbView.loadThumbnails(
                        videoUri,
                        0,
                        mVideoDuration * 1000,
                        thumbnailCount.toInt()
                    )
                }
            }
        }
    }

    /**
     * The gift menu item is set up only when promotion is enabled and gifts are not hidden, and
     * its visibility follows PromotionFlags.
     */
    override fun setupViews(view: View) {
        mToolbar = view.findViewById(R.id.camera_simple_detail_toolbar)
        mToolbar.setNavigationOnClickListener {
            onNavigateBack(it)
        }
        if (PromotionUtils.isEnabled(mToolbar.getContext()) && !GiftHelper.isGiftHidden()) {
            activity?.let {
                val item = mToolbar.menu.findItem(R.id.action_gift)
                val giftSwitchView = item.actionView as GiftSwitchView
                giftSwitchView.attach(lifecycle)
                GiftHelper.setupGiftMenuItem(it, item, giftSwitchView)
                item.setVisible(PromotionFlags.isGiftVisible())
            }
        }

        mTitle = view.findViewById(R.id.tv_title)
        mSubTitle = view.findViewById(R.id.tv_subtitle)
        mBottomControlBar = view.findViewById(R.id.camera_simple_detail_bottom_bar)
        mBottomControlBar.setMCallback(mControlCallback)
        mPlayBtn = view.findViewById(R.id.camera_simple_detail_play_btn)
        mPlayBtn.setOnClickListener {
            onPlayClick(it)
        }

        mVideoProgressLayout = view.findViewById(R.id.video_progress_layout)
        mVideoTotalTimeView = view.findViewById(R.id.video_progress_total_time)
        mVideoCurrentTimeView = view.findViewById(R.id.video_progress_current_time)
        mVideoThumbView = view.findViewById(R.id.video_thumb_list)
        mVideoTimeLayout = view.findViewById(R.id.video_time_layout)
        setupThumbnailList(mVideoThumbView)
        mMuteBtn = view.findViewById(R.id.cgallery_detail_video_mute)
        // The button is selected when sound is on. mIsMuted was already loaded in onAttach, which
        // runs before the view is set up, so the player starts in the saved mute state.
        mMuteBtn.isSelected = !mIsMuted
        val playerController: PlayerController = PlayerController.obtain(mMuteBtn.getContext())
        playerController.setMuted(mIsMuted)
        mMuteBtn.setOnClickListener {
            onMuteClick(playerController, it)
        }
    }

    private fun onMuteClick(
        playerController: PlayerController,
        view: View?
    ) {
        // Flips the mute state, saves it and applies it to the player. Audio focus is requested
        // only when sound comes back on during playback; every other case gives focus up.
        mIsMuted = !mIsMuted
        mMuteBtn.isSelected = !mIsMuted
        mSharePreferenceManager.setVideoMuted(mIsMuted)
        playerController.setMuted(mIsMuted)
        if ((!mIsMuted) && playerController.isPlaying()) {
            audioManager?.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        } else {
            audioManager?.abandonAudioFocus(null)
        }
    }

    private fun updatePlayerVisibility(isVideo: Boolean) {
        // Playback controls appear only for videos and only while the screen is not in dark
        // (full-screen) mode.
        if (isVideo && !darkMode) {
            mPlayBtn.visibility = View.VISIBLE
            mVideoProgressLayout.visibility = View.VISIBLE
        } else {
            mPlayBtn.visibility = View.GONE
            mVideoProgressLayout.visibility = View.GONE
        }
    }

    /**
     * Two seconds after playback starts, the controls may auto-hide. hideControlsDelayed checks
     * the flags again at that moment, so a pause, a scrub or a manual hide in the meantime cancels
     * it.
     */
    override fun onPlayStarted() {
        mPlayBtn.setSelected(true)
        mIsPlaying = false
        if (!darkMode) {
            mPlayBtn.postDelayed({
                hideControlsDelayed()
            }, 2000)
        }
    }

    private fun hideControlsDelayed() {
        // Hides the controls only if none of these apply: already dark, paused, scrubbing or
        // already hidden. updateBackground(true) then records the hidden state.
        if (!darkMode && !mIsPlaying && !mScrolling && !mIsHidden) {
            darkMode = true
            setFullScreen(true)
            updateBackground(true)
        }
    }

    /**
     * Resets the time label and strip to the start so the next play begins visually at zero.
     */
    override fun onPlayStopped() {
        super.onPlayStopped()
        mIsPlaying = true
        mPlayBtn.setSelected(false)
        mVideoCurrentTimeView.text = TimeFormatter.formatDuration(0)
        mVideoThumbView.scrollToPosition(0)
    }

    override fun onPlayPaused() {
        super.onPlayPaused()
        mPlayBtn.setSelected(false)
        mIsPlaying = true
    }

    /**
     * Maps the playback fraction onto the strip, the inverse of onScrolled. Example: 5 000 of 10
     * 000 with a 2000 px total gives 1000 px; minus half width 540 leaves 460, so with 100 px
     * items this is position 5 offset 60.
     */
    override fun onPlayProgress(currentPosition: Long, duration: Long) {
        mVideoCurrentTimeView.text = TimeFormatter.formatDuration(currentPosition)
        val layoutManager: LinearLayoutManager =
            mVideoThumbView.getLayoutManager() as LinearLayoutManager
        var scrollX = currentPosition * 1.0f / duration * mItemWidthTotal
        val position: Int
        val left: Int
        if (scrollX <= mVideoThumbView.mHalfScreenWidth) {
            position = 0
            left = scrollX.toInt()
        } else {
            scrollX -= mVideoThumbView.mHalfScreenWidth
            position = (scrollX / mVideoThumbView.mItemWidth).toInt() + 1
            left = (scrollX % mVideoThumbView.mItemWidth).toInt()
        }
        layoutManager.scrollToPositionWithOffset(position, -left)
    }

    override fun onDetailShown() {
        super.onDetailShown()
        mVideoTotalTimeView.text = TimeFormatter.formatDuration(mVideoDuration);
    }

    override fun updateBackground(isTransparent: Boolean) {
        super.updateBackground(isTransparent)
        // The mark follows the background, so a pending auto-hide does nothing while the controls
        // are already hidden.
        mIsHidden = isTransparent
        val mediaItem = getCurrentItem2()
        // Only videos have these controls, so photos leave their visibility alone.
        if (mediaItem != null && mediaItem is VideoItem) {
            mPlayBtn.visibility = if (isTransparent) View.GONE else View.VISIBLE
            mVideoProgressLayout.visibility = if (isTransparent) View.GONE else View.VISIBLE
        }

    }

    override fun isTransitionEnabled(): Boolean {
        return false
    }

    override fun getPrimaryView(): ViewGroup {
        return mToolbar
    }

    override fun getLayoutId2(): Int {
        return R.layout.gallery_fragment_video_detail
    }

    override fun getOverlayContainer(): ViewGroup {
        return mBottomControlBar
    }

    override fun isDismissSupported(): Boolean {
        return false
    }

    /**
     * Results only count when the user confirmed and a current item still exists. Code 2 finishes
     * a trash request and code 3 a rename request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            getCurrentItem2()?.let { currentItem ->
                when (requestCode) {
                    2 -> {
                        if (StoragePaths.isAndroid11OrLater) {
                            mViewModel.markMediaTrashed(mutableListOf(currentItem))
                        }
                    }
                    // mNewItemName and mNewItemPath are assigned on the path that sends request 3
                    // and kept in the saved instance state, so they are set when this result arrives.
                    3 -> {
                        mViewModel.renameItem(
                            currentItem,
                            mNewItemName,
                            mNewItemPath,
                            mItemUpdateListener
                        )

                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mSharePreferenceManager = HomeSettings.getInstance(context)
        mIsMuted = mSharePreferenceManager.isVideoMuted()
    }

    /**
     * Brings back the pending rename target after the fragment is recreated during the consent
     * screen, so request code 3 can still finish.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getString("key-new-item-name")?.let { mNewItemName = it }
        savedInstanceState?.getString("key-new-item-path")?.let { mNewItemPath = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The fields are lateinit and only assigned on the Android 11 rename path, so they are
        // checked before being saved.
        if (::mNewItemName.isInitialized) outState.putString("key-new-item-name", mNewItemName)
        if (::mNewItemPath.isInitialized) outState.putString("key-new-item-path", mNewItemPath)
    }

    companion object {
        fun newInstance(): VideoDetailFragment {
            val f = VideoDetailFragment()
            return f
        }
    }
}
