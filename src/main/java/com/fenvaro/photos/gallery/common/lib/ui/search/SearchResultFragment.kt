/*
 * Shows the media of one SearchResult delivered through viewModel.clickSearchItem, which is
 * observed with no lifecycle owner between registerObservers and unregisterObservers. Each
 * delivered result replaces the media list, the empty view, the adapter contents, the title and
 * the photo and video subtitle. Clicks publish the current selection or preview position to
 * GalleryLiveData, and isSearchMode picks which LiveData gets it. Simple view mode switches the
 * grid to five columns with no scale listener.
 */
package com.fenvaro.photos.gallery.common.lib.ui.search

import android.os.Bundle
import androidx.lifecycle.Observer
import com.fenvaro.photos.gallery.data.bean.SearchResult
import com.fenvaro.photos.gallery.common.lib.ui.child.ChildAlbumFragment
import com.fenvaro.photos.gallery.data.ViewMode
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView

/**
 * Album grid for one search result, fed by the view model's clicked search result.
 */
class SearchResultFragment : ChildAlbumFragment() {

    companion object FACTORY {
        fun newInstance(bundle: Bundle?): SearchResultFragment {
            return SearchResultFragment().also { fragment ->
                fragment.arguments = bundle
            }
        }
    }

    private var currentResult: SearchResult? = null

    private val resultObserver = Observer<SearchResult> {
        onSearchResultChanged(it)
    }

    /**
     * Null deliveries are ignored, and the title is replaced only when the result has one, so a
     * null title keeps the previous text.
     */
    private fun onSearchResultChanged(result: SearchResult?) {
        result ?: return
        if (currentResult == null) {
            loadAlbumData()
        }
        currentResult = result
        // The items are copied into a new list, so later changes to the result's own list do not
        // reach the adapter.
        val mediaItems = arrayListOf<MediaItem>()
        mediaItems.addAll(result.mediaItems())

        this.mediaItems = mediaItems

        showEmptyView(mediaItems.isEmpty())
        getGalleryAdapter().submitItems(mediaItems)

        result.title()?.let {
            mTitle.text = it
        }

        updateSubTitle(result.photoCount(), result.videoCount())
    }

    override fun onMediaItemClick(item: MediaItem) {
        val selectItems = getSelectedItems()
        if (isSearchMode) {
            GalleryLiveData.resultListLiveData.value = selectItems
        } else {
            GalleryLiveData.mediaListLiveData.value = selectItems
        }
        setSelectMode(true)
    }

    override fun openPreviewAt(position: Int) {
        if (isSearchMode) {
            GalleryLiveData.progressLiveData.value = position
        } else {
            GalleryLiveData.countLiveData.value = position
        }
    }

    override fun getScaleStateListener(): ScaleRecyclerView.ScaleStateListener? =
        if (ViewMode.isSimpleMode()) null else super.getScaleStateListener()

    override fun getSpanCount(): Int =
        if (ViewMode.isSimpleMode()) 5 else super.getSpanCount()

    override fun loadAlbumData() {
        currentResult?.let {
            viewModel.getClickSearchResultItem(it)
        }
    }

    override fun registerObservers() {
        // observeForever has no lifecycle owner, so the observer stays active until
        // unregisterObservers removes it.
        viewModel.clickSearchItem.observeForever(resultObserver)
    }

    override fun unregisterObservers() {
        viewModel.clickSearchItem.removeObserver(resultObserver)
    }

    override val albumMode: Int
        get() = 0
}
