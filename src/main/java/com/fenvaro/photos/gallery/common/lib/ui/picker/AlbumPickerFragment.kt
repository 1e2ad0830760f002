/*
 * Shows one album's media as a selectable grid inside a picker and reports selections through
 * shared state. setAlbum stores the album and media type and calls refreshData, which asks the
 * activity-scoped SelectViewModel to load that album's children. The observer set up in setupViews
 * passes each loaded page to onChildrenResult, which fills the adapter and keeps a MediaItem-only
 * list. saveSelectedToBus and saveDetailIndex publish that list and a position within it through
 * GalleryLiveData. Of the fields, only maxSelectCount and albumItem are written to saved state.
 */
package com.fenvaro.photos.gallery.common.lib.ui.picker

import adapter.GalleryAdapter
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.fenvaro.photos.gallery.data.ViewMode
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.GalleryLayouts
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.simple.viewmodel.SelectViewModel
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView
import java.util.Collections
import app.gallery.listener.PositionListener
import app.gallery.adapter.MediaAdapter
import paging.MediaPage

class AlbumPickerFragment : BaseMediaFragment() {
    /**
     * Set by newInstance or restoreExtra; a value of 1 turns selectionListener's isDragging on.
     */
    private var maxSelectCount = 9
    private var mediaType: Int = 1
    private var albumItem: AlbumItem? = null

    /**
     * saveDetailIndex binary-searches this list with MediaItem.comparator, so lookups are only
     * meaningful while it is ordered by that comparator.
     */
    private var items: List<MediaItem> = emptyList()

    private val selectionListener = object : PositionListener {
        override fun isDragging(): Boolean {
            return maxSelectCount == 1
        }

        override fun onDragEnd() {}
    }

    /**
     * Scoped to the activity, so every fragment of the picker shares this instance and its
     * childrenResult.
     */
    private val viewModel3: SelectViewModel by activityViewModels()

    override fun refreshData() {
        viewModel3.getSelectAlbumChildrenList(
            albumItem,
            mediaType,
            stepLength = itemSpacing,
            spanCount = columnCount
        )
    }

    fun setAlbum(albumItem: AlbumItem?, mediaType: Int) {
        this.albumItem = albumItem
        this.mediaType = mediaType
        refreshData()
    }

    /**
     * Replaces the selection from the base class; items and the adapter's data are left unchanged.
     */
    fun setItems(items: List<MediaItem>) {
        selectedItems.clear()
        selectedItems.addAll(items)
    }

    fun updateVisibleRange() {
        // Without a layout manager both ends are 0, so only position 0 is refreshed; with 3 and 10
        // visible, 8 items from position 3 are refreshed.
        val first = layoutManager?.findFirstVisibleItemPosition() ?: 0
        val last = layoutManager?.findLastVisibleItemPosition() ?: 0
        adapter.notifyItemRangeChanged(first, last - first + 1)
    }

    override fun getMaxSelectCount(): Int = maxSelectCount

    override fun getDefaultPageType(): Int {
        return 1
    }

    override fun getLayoutResId(): Int {
        return GalleryLayouts.fragmentMediaSelect
    }

    override fun shouldRegisterBackCallback(): Boolean {
        return false
    }

    override fun shouldShowDateHeader(): Boolean {
        return true
    }

    override fun isSelectMode(): Boolean = true

    override fun createAdapter(): GalleryAdapter {
        return MediaAdapter(layoutInflater, listUpdateCallback, itemClickListener, selectionListener)
    }

    override fun setupViews() {
        viewModel3.childrenResult.observe(viewLifecycleOwner) {
            onChildrenResult(it)
        }
    }

    override fun createScaleListener(): ScaleRecyclerView.ScaleStateListener? {
        // In album mode pinch scaling is off and the grid uses a fixed 5 columns.
        return if (ViewMode.isAlbumMode()) null else super.createScaleListener()
    }

    override fun getDefaultColumnCount(): Int {
        return if (ViewMode.isAlbumMode()) 5 else super.getDefaultColumnCount()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(AlbumPickerFragment::class.java.simpleName + "key-max-select-count", maxSelectCount)
        outState.putParcelable(
            AlbumPickerFragment::class.java.simpleName + "key-album-item",
            albumItem
        )
    }

    override fun restoreExtra(savedInstanceState: Bundle) {
        maxSelectCount =
            savedInstanceState.getInt(AlbumPickerFragment::class.java.simpleName + "key-max-select-count")
        // A missing key makes getInt return 0.
        albumItem =
            savedInstanceState.getParcelable(AlbumPickerFragment::class.java.simpleName + "key-album-item")
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // A new observer of the shared LiveData gets its latest value, so resetting it to an empty
        // page keeps the next view from showing this album's old page.
        viewModel3.childrenResult.value = MediaPage(emptyList(), emptyList())
    }

    override fun releaseResources() {
        // Do nothing
    }

    private fun onChildrenResult(page: MediaPage<GalleryItem>?) {
        // A null page is ignored; originData drives the empty state and items, while data is what
        // the adapter displays.
        page?.let {
            showNoPhotos(it.originData.isEmpty())
            items = it.originData.filterIsInstance<MediaItem>()
            adapter.submitItems(it.data)
        }
    }

    override fun saveSelectedToBus(item: MediaItem?) {
        // Publishes the whole items list whatever item is passed.
        GalleryLiveData.resultListLiveData.value = items
    }

    override fun saveDetailIndex(position: Int) {
        // Converts an adapter position to an index in items: a MediaItem found at index 7 gives 7,
        // while a miss makes binarySearch return a negative value, which is reset to 0. A position
        // holding any other kind of item is kept as it is, and becomes 0 if it falls outside
        // items.
        var currPosition = position
        val item = adapter.getItem(currPosition)
        if (item is MediaItem) {
            currPosition = Collections.binarySearch(items, item, MediaItem.comparator)
        }
        if (currPosition < 0 || currPosition >= items.size) {
            currPosition = 0
        }
        GalleryLiveData.progressLiveData.value = currPosition
    }

    companion object {
        fun newInstance(
            bundle: Bundle?,
            maxSelectCount: Int,
            albumItem: AlbumItem?,
            mediaType: Int
        ): AlbumPickerFragment {
            val fragment = AlbumPickerFragment()
            fragment.arguments = bundle
            // Set directly on the instance rather than in arguments, so after recreation only the
            // values saved in onSaveInstanceState return.
            fragment.maxSelectCount = maxSelectCount
            fragment.albumItem = albumItem
            fragment.mediaType = mediaType
            return fragment
        }
    }
}
