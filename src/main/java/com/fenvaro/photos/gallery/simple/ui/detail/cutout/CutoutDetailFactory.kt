/*
 * A detail screen for cutout images. It shows the current item's title and date in a toolbar and
 * wires a bottom bar to delete, share, edit and an overflow popup menu. The menu opens the item
 * with another app, shows its details, renames it, marks it favorite or saves it to the media
 * store. On Android 11 and later, deletion (for source type 0) and renaming go through a system
 * request, and onActivityResult finishes them using the current item and the pending name and path
 * held in fields that survive recreation.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.cutout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels

import promotion.PromotionChecker
import promotion.PromotionFlags

import gallery.detail.BaseDetailFragment

import com.fenvaro.photos.gallery.data.MediaSaveCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ext.isNightMode
import com.fenvaro.photos.gallery.simple.ext.openEditor
import com.fenvaro.photos.gallery.simple.ext.openMedia
import com.fenvaro.photos.gallery.simple.ext.requestDeleteMedia
import com.fenvaro.photos.gallery.simple.ext.requestRenameMedia
import com.fenvaro.photos.gallery.simple.ext.setItemFavorite
import com.fenvaro.photos.gallery.simple.ext.shareMedia
import com.fenvaro.photos.gallery.simple.ext.toPopupContext
import com.fenvaro.photos.gallery.simple.ui.MediaActionDialogs
import com.fenvaro.photos.gallery.simple.viewmodel.SimpleDetailViewModel
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar

import app.dialog.MediaInfoFragment
import app.gallery.listener.MediaItemListener
import app.gallery.listener.ViewLifecycleListener
import app.gallery.util.StoragePaths
import app.gallery.util.TimeFormatter

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

import gift.GiftHelper

class CutoutDetailFactory : BaseDetailFragment() {
    // Fields ------------------------------------------------------------

    private var fileSourceType: Int = 0

    /**
     * Scoped to the hosting activity, so the same view model instance is shared with the activity
     * and any sibling fragments.
     */
    private val viewModel: SimpleDetailViewModel by activityViewModels()

    private lateinit var toolbar: Toolbar
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var bottomControlBar: DetailBottomControlBar
    /**
     * Bound to the main looper so the save-result callbacks can show toasts from whatever thread
     * invokes them.
     */
    private val handler2 = Handler(Looper.getMainLooper())

    /**
     * Set only by requestRename on Android 11 and later, then read in onActivityResult once the
     * system rename request returns OK.
     */
    private lateinit var newItemName: String
    private lateinit var newItemPath: String

    // Overrides ---------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also {
            // When arguments exist this overwrites the value given to newInstance, and getInt
            // yields 0 if the key is absent.
            fileSourceType = it.getInt("key-file-source-type")
        }
        // Restores a pending rename target so a rename result arriving after recreation can still
        // be applied.
        savedInstanceState?.getString("key-new-item-name")?.also { newItemName = it }
        savedInstanceState?.getString("key-new-item-path")?.also { newItemPath = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized guards are needed because reading an unset lateinit property throws.
        if (this::newItemName.isInitialized) outState.putString("key-new-item-name", newItemName)
        if (this::newItemPath.isInitialized) outState.putString("key-new-item-path", newItemPath)
    }

    override fun onDismissCancelled() {
        // Undoes onDismissStarted: the bars come back only when they were hidden, which happens
        // only when darkMode is false.
        if (!darkMode) {
            toolbar.setVisibility(View.VISIBLE)
            bottomControlBar.setVisibility(View.VISIBLE)
        }
    }

    override fun onDismissStarted() {
        super.onDismissStarted()
        if (!darkMode) {
            toolbar.setVisibility(View.GONE)
            bottomControlBar.setVisibility(View.GONE)
        }
    }

    override fun setupViews(view: View) {
        toolbar = view.findViewById<Toolbar>(R.id.simple_detail_toolbar)
            .apply {
                setNavigationOnClickListener { navigateBack(it) }
                // The gift action view is bound only when promotion is enabled and the gift is not
                // hidden; the item's visibility then follows PromotionFlags.
                if (PromotionChecker.isEnabled(context) && !GiftHelper.isGiftHidden()) {
                    activity?.also { activity ->
                        val item = menu.findItem(R.id.menu_gift)
                        (item.actionView as GiftSwitchView).apply {
                            setNightMode(context.isNightMode())
                            GiftHelper.bindGiftView(activity, item, this)
                        }
                        item.setVisible(PromotionFlags.isMenuVisible())
                    }
                }
            }
        titleView = view.findViewById(R.id.tv_title)
        subtitleView = view.findViewById(R.id.tv_subtitle)
        bottomControlBar = view.findViewById<DetailBottomControlBar>(R.id.simple_detail_bottom_bar)
            .apply {
                // bottomBarCallback is a property initializer, so it is already set by
                // construction time, before setupViews runs.
                setMCallback(bottomBarCallback)
            }
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_cutout_detail
    }

    override fun getPrimaryView(): ViewGroup {
        // The toolbar serves as the primary view the base class works with.
        return toolbar
    }

    override fun onCurrentItemChanged(item: MediaItem?) {
        item?.also { i ->
            titleView.post {
                updateTitleViews(i)
            }
        }
    }

    // Media handling ----------------------------------------------------

    override fun isTransitionEnabled(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as the user denying the system prompt, leaves the
        // item unchanged.
        if (resultCode == Activity.RESULT_OK) {
            getCurrentItem2()?.also {
                when (requestCode) {
                    REQUEST_MEDIA_DELETION -> {
                        // The item is removed here only after the system grants the delete request
                        // on Android 11 and later.
                        if (StoragePaths.isAndroid11OrLater) {
                            viewModel.deleteMediaForever(mutableListOf(it))
                        }
                    }
                    REQUEST_MEDIA_RENAME -> {
                        // Uses the name and path stored by requestRename or restored in onCreate.
                        viewModel.renameItem(it, newItemName, newItemPath, mediaUpdateListener)
                    }
                }
            }
        }
    }

    override fun isDismissSupported(): Boolean {
        return true
    }

    override fun getOverlayContainer(): ViewGroup? {
        return bottomControlBar
    }

    // UI delegates ------------------------------------------------------

    private val menuItemListener = PopupMenu.OnMenuItemClickListener {
        // handleMenuItem returns false in every case.
        return@OnMenuItemClickListener handleMenuItem(it)
    }

    private val mediaUpdateListener = object : MediaItemListener {
        override fun onItemChanged(newItem: MediaItem) {
            getCurrentItem2()?.also { item ->
                if (item.id == newItem.id) {
                    item.path = newItem.path
                    item.displayName = newItem.displayName
                }
            }
        }
    }

    /**
     * Bottom bar events map to actions as follows: onStart confirms and deletes, onReset shares,
     * onRefresh opens the editor, and onViewBound shows the overflow menu anchored to the given
     * view.
     */
    private val bottomBarCallback = object : ViewLifecycleListener {
        override fun onStart() {
            context?.also { context ->
                MediaActionDialogs.showDeleteDialog(context, false) {
                    processCurrentItem()
                }
            }
        }

        override fun onReset() {
            context?.also { context ->
                getCurrentItem2()?.also { item ->
                    shareMedia(item)
                }
            }
        }

        override fun onRefresh() {
            getCurrentItem2()?.also { item ->
                val code = arguments?.getInt("key-editor_code") ?: -1
                openEditor(item, code)
            }
        }

        override fun onViewBound(view: View) {
            activity?.also { activity ->
                PopupMenu(activity.toPopupContext(), view).apply {
                    // Source type 0 gets the primary menu, and any other value gets the secondary
                    // one.
                    if (fileSourceType == 0) inflate(R.menu.cutout_detail_more_primary) else inflate(
                        R.menu.cutout_detail_more_secondary)
                    setOnMenuItemClickListener(menuItemListener)
                    show()
                }
            }
        }
    }

    private val operationCallback: MediaSaveCallback = object : MediaSaveCallback {
        // In this screen the delete callbacks report the outcome of saveCacheFileToMediaStore, so
        // they show save messages.
        override fun onDeleteSuccess() {
            handler2.post {
                context?.also {
                    Toast.makeText(it, R.string.cutout_save_success, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }

        override fun onDeleteFailure() {
            handler2.post {
                context?.also {
                    Toast.makeText(it, R.string.cutout_save_failed, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    // Implementation Helpers -------------------------------------------

    private fun processCurrentItem() {
        getCurrentItem2()?.also {
            val toRemove = mutableListOf(it)
            // For example, fileSourceType 1 on Android 12 takes the else branch and deletes at
            // once with no system prompt. Source type 0 on Android 11 or later waits for
            // REQUEST_MEDIA_DELETION to return in onActivityResult.
            if (StoragePaths.isAndroid11OrLater && fileSourceType == 0) {
                requestDeleteMedia(toRemove, REQUEST_MEDIA_DELETION)
            } else {
                viewModel.deleteMediaForever(toRemove)
            }
        }
    }

    private fun handleMenuItem(item: MenuItem?): Boolean {
        getCurrentItem2()?.also { item1 ->
            when (item?.getItemId()) {
                R.id.menu_open_with -> {
                    openMedia(item1.uri, item1.mimeType)
                }
                R.id.menu_details -> {
                    val dialog = MediaInfoFragment.newInstance(item1)
                    dialog.show(childFragmentManager, MediaInfoFragment::class.simpleName)
                }
                R.id.menu_rename -> {
                    context?.also { context ->
                        MediaActionDialogs.showRenameDialog(context, item1) { name, path ->
                            requestRename(item1, name, path)
                        }
                    }
                }
                R.id.menu_favorite -> {
                    activity?.also { activity ->
                        activity.setItemFavorite(item1)
                    }
                }
                // The save path comes from the fragment arguments and may be null.
                R.id.menu_save -> {
                    val path = arguments?.getString("key-save-path")
                    viewModel.saveCacheFileToMediaStore(item1, path, operationCallback)
                }
            }
        }
        // Returns false even after handling an item.
        return false
    }

    private fun requestRename(item: MediaItem, fileName: String, path: String) {
        val toRename = mutableListOf(item)
        // Android 11 and later need user consent, so the target is kept in fields until
        // onActivityResult; older versions rename directly.
        if (StoragePaths.isAndroid11OrLater) {
            newItemName = fileName
            newItemPath = path
            requestRenameMedia(toRename, REQUEST_MEDIA_RENAME)
        } else {
            viewModel.renameItem(item, fileName, path, mediaUpdateListener)
        }
    }

    private fun navigateBack(view: View) {
        activity?.onBackPressed()
    }

    private fun updateTitleViews(item: MediaItem) {
        // When there is no title, a medium-format date from dateTaken is shown, and the subtitle
        // always shows the time.
        titleView.text = item.title ?: TimeFormatter.formatDateMedium(item.dateTaken)
        subtitleView.text = TimeFormatter.formatTime(item.dateTaken)
    }

    companion object {
        /**
         * These request codes let onActivityResult tell system delete results apart from rename
         * results.
         */
        private const val REQUEST_MEDIA_DELETION = 2
        private const val REQUEST_MEDIA_RENAME = 3

        /**
         * The fileSourceType given here holds only when args is null, because onCreate otherwise
         * reads it from the arguments.
         */
        fun newInstance(args: Bundle?, fileSourceType: Int = 0): CutoutDetailFactory {
            return CutoutDetailFactory().apply {
                arguments = args
                this.fileSourceType = fileSourceType
            }
        }
    }
}
