/*
 * Shows the media of one album and handles multi-select actions on it. onCreate reads the album
 * path, media type, title and source type from the arguments. refreshData asks the activity-scoped
 * AlbumViewModel to load that album. The observer registered in setupViews pushes each new list
 * into the adapter and the empty state, and into the toolbar title when no title was given. The
 * select top bar selects or clears all items, and the bottom bar's callbacks delete or share the
 * selected items. Tapping an item opens CutoutDetailActivity with a shared-element transition.
 */
package com.fenvaro.photos.gallery.simple.ui.children

import adapter.GalleryAdapter
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.fenvaro.photos.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.GallerySimpleViewIds
import com.fenvaro.photos.gallery.simple.GalleryLayouts
import com.fenvaro.photos.gallery.simple.ext.requestDeleteMedia
import com.fenvaro.photos.gallery.simple.ext.shareUris
import com.fenvaro.photos.gallery.simple.ui.MediaActionDialogs
import com.fenvaro.photos.gallery.simple.ui.detail.cutout.CutoutDetailActivity
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.simple.viewmodel.AlbumViewModel
import com.fenvaro.photos.gallery.simple.widget.CutoutSelectBottomControlBar
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import app.gallery.listener.ActionCallbacks
import app.gallery.listener.ViewLifecycleListener
import app.gallery.adapter.MediaAdapter
import app.gallery.util.StoragePaths

class CutoutAlbumChildrenFragment : BaseMediaFragment() {

    companion object {
        fun newInstance(args: Bundle): CutoutAlbumChildrenFragment {
            val fragment = CutoutAlbumChildrenFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Takes the fragment explicitly because companion functions have no instance. The adapter
         * receives the list whether it is empty or not.
         */
        private fun updateItems(fragment: CutoutAlbumChildrenFragment, items: List<MediaItem>) {
            fragment.showNoPhotos(items.isEmpty())
            fragment.adapter.submitItems(items)

            // Without a title from the arguments, the first item names the album
            if (fragment.albumTitle == null) {
                if (items.isNotEmpty()) {
                    val item = items[0]
                    fragment.toolbar.title = item.albumName
                }
            }
        }

        private fun onNavigateUpClick(fragment: CutoutAlbumChildrenFragment, view: View) {
            fragment.activity?.finish()
        }

    }

    /**
     * Scoped to the host activity, so the fragment works on the activity's AlbumViewModel and its
     * album-children data.
     */
    private val albumViewModel by activityViewModels<AlbumViewModel>()

    private lateinit var toolbar: Toolbar
    private lateinit var selectTopView: SelectTopView
    private lateinit var selectBottomBar: CutoutSelectBottomControlBar
    private var selectMode = false
    private var selectBarShown = false
    private var albumPath: String? = null
    /**
     * The initializer is overwritten in onCreate whenever arguments exist, and getInt gives 0 if
     * the key is absent.
     */
    private var mediaType: Int = 1
    private var albumTitle: String? = null
    /**
     * 0 lets requestLoad go through the system delete request on Android 11 or later; any other
     * value deletes directly.
     */
    private var fileSourceType: Int = 0

    /**
     * Attached to the select top bar. Start selects all media, while end and cancel both clear the
     * selection.
     */
    private val selectCallback2 = object : ActionCallbacks {
        override fun onActionStart() {
            selectAllMedia()
        }

        override fun onActionEnd() {
            clearSelection()
        }

        override fun onActionCancel() {
            clearSelection()
        }
    }

    /**
     * For the bottom bar, onStart leads to deleting the selected items and onRefresh shares them.
     */
    private val bottomBarCallback = object : ViewLifecycleListener {
        override fun onStart() {
            val context = context ?: return
            // requestLoad is passed to the dialog as its callback rather than run here.
            MediaActionDialogs.showDeleteDialog(context, false) {
                requestLoad()
            }
        }

        override fun onRefresh() {
            val uris = ArrayList<Uri>()
            val context = context
            if (context != null) {
                // Items whose getMediaUri returns null are skipped. With no context, an empty list
                // is shared.
                selectedItems.forEach { item ->
                    item.getMediaUri(context)?.let {
                        uris.add(it)
                    }
                }
            }
            shareUris(uris, "image/*")
        }
    }

    private fun requestLoad() {
        // Request code 2 asks the system for permission to delete the selected items
        if (fileSourceType == 0 && StoragePaths.isAndroid11OrLater) {
            requestDeleteMedia(selectedItems, 2)
        } else {
            // toList hands the view model a copy of the selection. loadListener clears the
            // selection when the delete completes.
            albumViewModel.deleteMediaForever(selectedItems.toList(), loadListener)
        }
    }

    private val loadListener = object : SyncCallback {
        override fun onComplete() {
            clearSelection()
        }
    }

    private val itemsObserver = Observer<List<MediaItem>> {
        updateItems(this, it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Missing keys leave albumPath and albumTitle null and set mediaType and fileSourceType to
        // 0.
        arguments?.let { arg ->
            albumPath = arg.getString("key-album-path")
            fileSourceType = arg.getInt("key-file-source-type", 0)
            mediaType = arg.getInt("args-media-type")
            albumTitle = arg.getString("key-album-title")
        }
        super.onCreate(savedInstanceState)
    }

    override fun setupExtraViews(view: View) {
        super.setupExtraViews(view)
        toolbar = view.findViewById(GallerySimpleViewIds.childrenToolbar)
        selectTopView = view.findViewById(GallerySimpleViewIds.selectTopBar)
        selectBottomBar = view.findViewById(GallerySimpleViewIds.selectBottomBar)
        toolbar.setNavigationOnClickListener {
            onNavigateUpClick(this, it)
        }
        // A null title here is later replaced by the first item's album name once a non-empty list
        // arrives.
        toolbar.title = albumTitle
        selectTopView.setup()
        selectTopView.setSelectCallback(selectCallback2)
        selectBottomBar.setMCallback(bottomBarCallback)
    }

    override fun postSelectModeEvent(isSelectMode: Boolean) {
        super.postSelectModeEvent(isSelectMode)
        selectMode = isSelectMode
        // Both flags follow the new mode, so the top and bottom select bars show and hide
        // together.
        selectBarShown = isSelectMode
        val visibility = if (selectBarShown) View.VISIBLE else View.GONE
        selectTopView.visibility = visibility
        selectBottomBar.visibility = visibility
    }

    override fun onMediaItemClick(view: View, position: Int) {
        super.onMediaItemClick(view, position)
        val activity = activity
        if (activity != null) {
            val item = adapter.getItem(position)
            if (item is MediaItem) {
                val intent = Intent(activity, CutoutDetailActivity::class.java)
                saveDetailIndex(position)
                saveSelectedToBus(item)
                val fromFragment = CutoutAlbumChildrenFragment::class.simpleName
                // The fragment's own arguments bundle is extended, so the album keys travel with
                // the item, the source-fragment name and the selection limit.
                val bundle = arguments ?: Bundle()
                bundle.putParcelable("args-items", item)
                bundle.putString("args-from-fragment", fromFragment)
                bundle.putInt("args-max-select-count", getMaxSelectCount())
                intent.putExtras(bundle)
                // The transition name is the item's mediaId as a string, which pairs the tapped
                // view with its view in the detail screen.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity,
                    Pair.create(view, item.mediaId.toString())
                )
                startActivityForResult(intent, 1, options.toBundle())
            }
        }
    }

    override fun refreshData() {
        albumPath?.let {
            // Without an album path, nothing is requested and the current list stays.
            albumViewModel.getAlbumChildrenListByPath(it, mediaType, fileSourceType)
        }
    }

    override fun postSelectionState() {
        super.postSelectionState()
        selectTopView.setSelectCount(getSelectedCount())
        selectTopView.setAllSelected(isAllSelected())
        selectBottomBar.onSelectCountChanged(getSelectedCount())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a granted delete request on Android 11 or later goes on to delete the items that
        // are still selected. Request code 1 from item clicks is not acted on here.
        if (resultCode == Activity.RESULT_OK
            && requestCode == 2
            && StoragePaths.isAndroid11OrLater
        ) {
            albumViewModel.deleteMediaForever(selectedItems.toList(), loadListener)
        }
    }

    override fun setupViews() {
        // observeForever keeps the observer active regardless of lifecycle until releaseResources
        // removes it.
        albumViewModel.getAlbumChildren().observeForever(itemsObserver)
    }

    override fun releaseResources() {
        albumViewModel.getAlbumChildren().removeObserver(itemsObserver)
    }

    override fun getLayoutResId(): Int = GalleryLayouts.fragmentCutoutAlbumChildren

    override fun createAdapter(): GalleryAdapter =
        MediaAdapter(layoutInflater, listUpdateCallback, itemClickListener, null)

    override fun isSelectMode() = selectMode

    /**
     * The date header follows whether the select bars are shown.
     */
    override fun shouldShowDateHeader() = selectBarShown
}
