/*
 * Binds the detail screen's views and routes every item action from the toolbar, the bottom bar
 * and the more menu on top of BaseDetailFragment. setupViews must run first, because the lateinit
 * views it fills are read by onCurrentItemChanged, the dismiss hooks and MediaItemChangeListener.
 * On Android 11+, rename and delete first ask the system for consent, and onActivityResult
 * finishes them through the view models; on older versions the view models are called at once.
 * View-model results come back through itemChangeListener, which patches the current item in place
 * and refreshes the labels.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.dialog.MediaInfoFragment
import app.gallery.listener.ViewLifecycleListener
import app.gallery.util.StoragePaths
import app.gallery.util.TimeFormatter
import com.fenvaro.photos.gallery.common.lib.viewmodel.DetailViewModel
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ext.editMedia
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.ext.requestRenameMedia
import com.fenvaro.photos.gallery.simple.ext.requestTrashMedia
import com.fenvaro.photos.gallery.simple.ext.setFullScreen
import com.fenvaro.photos.gallery.simple.ext.shareMedia
import com.fenvaro.photos.gallery.simple.ext.toPopupContext
import com.fenvaro.photos.gallery.simple.ui.MediaActionDialogs
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar
import gallery.callback.MediaChangeCallback
import gallery.detail.BaseDetailFragment
import callback.ItemChangeCallback
import gallery.res.GalleryStrings
import res.LayoutIds
import res.PageConstants
import slideshow.SlideShowControl

/**
 * The gallery's detail screen: a toolbar with the item's name and date, the bottom bar (share,
 * delete, more: rename, favourite, slideshow, info), rename and delete through the system's
 * confirmation on Android 11+, and a slideshow. Subclasses pick the layout, page kinds, toolbar
 * icon and what a slideshow start does.
 */
open class BaseGalleryDetailFragment : BaseDetailFragment() {

    /**
     * Scoped to the activity, so this instance is shared with the activity's other fragments;
     * MediaItemChangeListener also reaches it through the fragment.
     */
    protected val viewModel: GalleryViewModel by activityViewModels()
    private val detailViewModel: DetailViewModel by activityViewModels()

    /** The items an action (a move into the vault) is waiting for the system's consent on. */
    protected val mediaItems: MutableList<MediaItem> = ArrayList()

    /**
     * Filled in setupViews; getPrimaryView returns it, so that call fails if it comes before
     * setupViews.
     */
    protected lateinit var toolbar: Toolbar
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var bottomBar: DetailBottomControlBar
    private lateinit var dragInfo: View
    /**
     * Public and written both by onCurrentItemChanged and by MediaItemChangeListener after a
     * rename.
     */
    lateinit var mDragPath: TextView
    lateinit var mDragName: TextView

    /**
     * Holds at most one slideshow; setSlideControl stops the old one before keeping a new one.
     */
    private var slideControl: SlideShowControl? = null
    /**
     * Kept in step with the shown item by onCurrentItemChanged and read only by pauseVideo.
     */
    private var pageType = PageConstants.IMAGE
    /**
     * newItemName and newItemPath hold a rename's target between requestRenameMedia and
     * onActivityResult; only the Android 11+ path of saveItem sets them.
     */
    private var newItemName = ""
    private var newItemPath = ""

    /**
     * One listener instance is passed to every renameItem call and also receives the vault-move
     * results from pickerCallback.
     */
    private val itemChangeListener = MediaItemChangeListener(this)

    /** Hears a deletion's end; the screen has taken the item off its list already (dropFromList). */
    protected val pickCallback: SyncCallback = object : SyncCallback {
        // Left empty because dropFromList has already removed the item from the list.
        override fun onComplete() {}
    }
    /** Hears which items a move into the private vault took, and hands them to [onItemsChanged]. */
    protected val pickerCallback: ItemChangeCallback = object : ItemChangeCallback {
        override fun onItemsChanged(items: List<MediaItem>) {
            itemChangeListener.onMediaListReady(items)
        }
    }

    /** A running slideshow hides the controls; its end brings them back. */
    protected val slideCallback = object : SlideShowControl.Callback {
        override fun onSlideShowStarted() {
            // The guard makes a repeated start a no-op, so full screen and the background are
            // switched only once per run.
            if (!darkMode) {
                darkMode = true
                setFullScreen(true)
                updateBackground(true)
            }
        }

        override fun onSlideShowStopped() {
            if (darkMode) {
                darkMode = false
                setFullScreen(false)
                updateBackground(false)
            }
        }
    }

    /**
     * Maps the bottom bar's events to actions: onStart opens the delete confirmation, onReset
     * shares, onRefresh runs onExtraAction, and onViewBound opens the more menu anchored on the
     * view it is given.
     */
    private val bottomBarCallback = object : ViewLifecycleListener {
        override fun onStart() {
            // When the fragment has no context, no dialog is shown and nothing is deleted.
            context?.let { MediaActionDialogs.showDeleteDialog(it, false) { deleteCurrentItem() } }
        }

        override fun onReset() {
            getCurrentItem2()?.let { shareMedia(it) }
        }

        override fun onRefresh() {
            getCurrentItem2()?.let { onExtraAction(it) }
        }

        override fun onViewBound(view: View) {
            activity?.let {
                PopupMenu(it.toPopupContext(), view).apply {
                    inflate(R.menu.gallery_detail_more)
                    setOnMenuItemClickListener { item -> onMoreItemClick(item) }
                }.show()
            }
        }
    }

    /**
     * Zero means no icon; setupViews skips setNavigationIcon for it.
     */
    open fun getToolbarIconRes(): Int = 0

    open fun supportsRotate(): Boolean = true

    /**
     * A VideoItem gives VIDEO and anything else gives IMAGE, which decides whether pauseVideo
     * acts.
     */
    open fun getPageType(mediaItem: MediaItem): Int =
        if (mediaItem is VideoItem) PageConstants.VIDEO else PageConstants.IMAGE

    /** A toolbar menu item was picked; true when handled. */
    open fun onMenuItemSelected(menuItem: MenuItem): Boolean = false

    /** The bottom bar's extra action on [mediaItem]: opening it in an editor. */
    open fun onExtraAction(mediaItem: MediaItem) {
        activity?.let { editMedia(it, mediaItem) }
    }

    /** A fresh list of this screen's items is ready. */
    open fun onItemsChanged(items: List<MediaItem>) {}

    /** Pauses the current page's video; subclasses start a slideshow from here. */
    open fun pauseVideo() {
        // On an IMAGE page nothing is paused.
        if (pageType == PageConstants.VIDEO) getCurrentDetailFragment()?.pauseVideo()
    }

    /**
     * Stopping the previous control first means two slideshows never run side by side.
     */
    fun setSlideControl(control: SlideShowControl) {
        slideControl?.stop()
        slideControl = control
        control.start()
    }

    override fun getLayoutId2(): Int = LayoutIds.DETAIL

    override fun getPrimaryView(): ViewGroup = toolbar

    override fun getOverlayContainer(): ViewGroup = bottomBar

    override fun isDismissSupported(): Boolean = true

    override fun setupViews(view: View) {
        toolbar = view.findViewById(R.id.gallery_detail_toolbar)
        titleView = view.findViewById(R.id.tv_title)
        subtitleView = view.findViewById(R.id.tv_subtitle)
        bottomBar = view.findViewById(R.id.gallery_detail_bottom_bar)
        dragInfo = view.findViewById(R.id.gallery_detail_drag_info)
        mDragName = view.findViewById(R.id.gallery_detail_drag_name)
        mDragPath = view.findViewById(R.id.gallery_detail_drag_path)
        // With the default of 0, the toolbar keeps whatever navigation icon the layout gives it.
        getToolbarIconRes().takeIf { it != 0 }?.let { toolbar.setNavigationIcon(it) }
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        toolbar.inflateMenu(R.menu.gallery_detail_toolbar)
        // The listener returns what the override returns, so unhandled items report false.
        toolbar.setOnMenuItemClickListener { onMenuItemSelected(it) }
        bottomBar.setMCallback(bottomBarCallback)
    }

    /**
     * A null item leaves all labels and pageType as they were.
     */
    override fun onCurrentItemChanged(item: MediaItem?) {
        item ?: return
        pageType = getPageType(item)
        // When displayName is null, the title falls back to the medium date of the timestamp,
        // while the subtitle always shows the time.
        titleView.text = item.displayName ?: TimeFormatter.formatDateMedium(item.getTimestamp())
        subtitleView.text = TimeFormatter.formatTime(item.getTimestamp())
        mDragName.text = item.displayName
        mDragPath.text = item.path
    }

    /**
     * The drag labels are visible only while a dismiss gesture is in progress.
     */
    override fun onDismissStarted() {
        dragInfo.visibility = View.VISIBLE
    }

    override fun onDismissCancelled() {
        dragInfo.visibility = View.GONE
    }

    /**
     * Stopping the slideshow here keeps it from running, and from calling slideCallback, after the
     * view is gone.
     */
    override fun onDestroyView() {
        slideControl?.stop()
        super.onDestroyView()
    }

    /**
     * This returns false only when there is no current item; any other id, known or not, counts as
     * handled.
     */
    private fun onMoreItemClick(menuItem: MenuItem): Boolean {
        val item = getCurrentItem2() ?: return false
        when (menuItem.itemId) {
            R.id.menu_rename -> context?.let {
                MediaActionDialogs.showRenameDialog(it, item, RenameCallback(this, item))
            }
            // Flips the flag, so a favourite becomes a non-favourite and the other way round.
            R.id.menu_favorite -> VisibilityCallback(this).invoke(!item.isFavorite)
            // Here this only pauses a video; starting the slideshow is left to subclasses'
            // pauseVideo.
            R.id.menu_slideshow -> pauseVideo()
            R.id.menu_info -> MediaInfoFragment.newInstance(item)
                .show(childFragmentManager, MediaInfoFragment::class.simpleName)
        }
        return true
    }

    /**
     * Deletes the current item: on Android 11+ into the recycle bin once the system confirms
     * (request 2), before it for good. Either way the item leaves the pager's list.
     */
    private fun deleteCurrentItem() {
        val item = getCurrentItem2() ?: return
        if (StoragePaths.isAndroid11OrLater) {
            requestTrashMedia(listOf(item), REQUEST_DELETE)
        } else {
            DeleteCurrentAction(this).invoke()
            // The pre-11 path drops the item from the list at once, without waiting for dropMedia
            // to report.
            dropFromList(item)
        }
    }

    private fun dropFromList(item: MediaItem) {
        // Publishes a filtered copy of items; every entry that isSameAs the item is removed, so
        // duplicates go too.
        GalleryLiveData.mediaListLiveData.value = items.filterNot { it.isSameAs(item) }
    }

    /** Renames [mediaItem] to [name] at [path]: on Android 11+ once the system confirms (request 3). */
    fun saveItem(mediaItem: MediaItem, name: String, path: String) {
        if (StoragePaths.isAndroid11OrLater) {
            newItemName = name
            newItemPath = path
            requestRenameMedia(listOf(mediaItem), REQUEST_RENAME)
        } else {
            detailViewModel.renameItem(mediaItem, name, path, itemChangeListener)
        }
    }

    /** Marks the current item a favourite (true) or no longer one. */
    fun setFavoriteState(state: Boolean) {
        // The flag is set on the shared object first so the screen sees it at once; the view model
        // then stores it.
        getCurrentItem2()?.let {
            it.isFavorite = state
            viewModel.add2Favorite(listOf(it), state)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled request changes nothing; stale newItemName and newItemPath stay until the
        // next saveItem overwrites them.
        if (resultCode != Activity.RESULT_OK) return
        // The result is applied to whichever item is current when it arrives.
        val item = getCurrentItem2() ?: return
        when (requestCode) {
            REQUEST_DELETE -> {
                viewModel.markMediaTrashed(mutableListOf(item))
                dropFromList(item)
            }
            REQUEST_RENAME -> detailViewModel.renameItem(item, newItemName, newItemPath, itemChangeListener)
        }
    }

    /**
     * Given to the rename dialog; it keeps the item from the moment the menu was tapped and
     * forwards the dialog's name and path to saveItem.
     */
    private class RenameCallback(
        private val fragment: BaseGalleryDetailFragment,
        private val mediaItem: MediaItem
    ) : (String, String) -> Unit {
        override fun invoke(newName: String, newPath: String) {
            fragment.saveItem(mediaItem, newName, newPath)
        }
    }

    private class RenameConfirmCallback(
        private val fragment: BaseGalleryDetailFragment,
        private val mediaItem: MediaItem
    ) : (String, String) -> Unit {
        override fun invoke(newName: String, newPath: String) {
            fragment.saveItem(mediaItem, newName, newPath)
        }
    }

    private class ViewModelStoreProducer(private val fragment: Fragment) :
        () -> ViewModelStore {
        override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
    }

    private class CreationExtrasProducer(
        private val extrasProducer: (() -> CreationExtras)?,
        private val fragment: Fragment
    ) : () -> CreationExtras {
        override fun invoke(): CreationExtras {
            return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
        }
    }

    private class ViewModelFactoryProducer(private val fragment: Fragment)
        : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory =
            fragment.requireActivity().defaultViewModelProviderFactory
    }

    /**
     * Receives the view model's change reports for this fragment and reaches into its private
     * views and its view model.
     */
    private class MediaItemChangeListener(
        private val mediaFragment: BaseGalleryDetailFragment
    ) : MediaChangeCallback {
        override fun onItemChanged(newItem: MediaItem) {
            // Without a current item there is nothing to patch. Only an item with the same id is
            // updated, in place, and the title and the drag labels are refreshed to match.
            val currentMediaItem = mediaFragment.getCurrentItem2() ?: return
            if (currentMediaItem.id == newItem.id) {
                currentMediaItem.path = newItem.path
                currentMediaItem.displayName = newItem.displayName

                // Show the updated path and name
                mediaFragment.titleView.text = newItem.displayName
                mediaFragment.mDragPath.text = newItem.path
                mediaFragment.mDragName.text = newItem.displayName
            }
        }

        /**
         * On Android 11+ the change is applied, with a toast, only when oldList has as many
         * entries as the pending mediaItems, so with three pending items an oldList of three goes
         * through. Before 11 it is always applied, and the toast needs both lists to be non-empty.
         */
        override fun onListChanged(oldList: List<MediaItem>, newList: List<MediaItem>) {

            super.onListChanged(oldList, newList)
            if (StoragePaths.isAndroid11OrLater) {
                if (oldList.size == mediaFragment.mediaItems.size) {
                    Toast.makeText(
                        mediaFragment.context,
                        GalleryStrings.media_list_updated,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    mediaFragment.viewModel.removeAndAddItems(oldList, newList)
                }
            } else {
                mediaFragment.viewModel.removeAndAddItems(oldList, newList)
                if (oldList.isNotEmpty() && newList.isNotEmpty()) Toast.makeText(
                    mediaFragment.context,
                    GalleryStrings.media_list_updated,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }

        override fun onListDefault(list: List<MediaItem>) {
            super.onListDefault(list)
        }

        /**
         * Forwards to the fragment's overridable onItemsChanged.
         */
        override fun onMediaListReady(mediaList: List<MediaItem>) {
            mediaFragment.onItemsChanged(mediaList)
        }

    }

    /**
     * The pre-11 delete: it asks the view model to drop the current item for good, and
     * pickCallback hears when that ends.
     */
    private class DeleteCurrentAction(
        private val mediaFragment: BaseGalleryDetailFragment
    ) : () -> Unit {
        override fun invoke() {
            mediaFragment.getCurrentItem2()?.let {
                mediaFragment.viewModel.dropMedia(
                    mutableListOf(it),
                    mediaFragment.pickCallback
                )
            }
        }
    }

    private class RemoveCurrentAction(
        private val mediaFragment: BaseGalleryDetailFragment
    ) : () -> Unit {
        override fun invoke() {
            mediaFragment.getCurrentItem2()?.let {
                mediaFragment.viewModel.removeFromMemoryCache(mutableListOf(it))
            }
        }
    }

    /**
     * Used by the more menu's favourite entry and forwards the new state to setFavoriteState.
     */
    private class VisibilityCallback(
        private val mediaFragment: BaseGalleryDetailFragment
    ) : (Boolean) -> Unit {
        override fun invoke(state: Boolean) {
            mediaFragment.setFavoriteState(state)
        }

    }

    private companion object {
        /**
         * These request codes must match the cases in onActivityResult.
         */
        const val REQUEST_DELETE = 2
        const val REQUEST_RENAME = 3
    }
}
