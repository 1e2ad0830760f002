/*
 * Grid page for one time or place group, built on BaseGalleryFragment. registerObservers, which
 * runs from onViewCreated after initView, observes the view model's clickTimeLocationItem for as
 * long as the view lives. Each value replaces mediaItems, the title and the grid. A tap publishes
 * the index and the list to GalleryLiveData and then starts the detail screen.
 */
package com.fenvaro.photos.gallery.common.lib.ui.time

import adapter.GalleryAdapter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import app.gallery.adapter.MediaAdapter
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.ui.base.BaseGalleryFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData

/**
 * The media of the time or place group last tapped ([GalleryViewModel.clickTimeLocationItem]),
 * as a grid; a tap opens the item over that list.
 */
class TimeLocationDetailFragment : BaseGalleryFragment() {
    companion object factory2 {
        fun create(args: Bundle?): TimeLocationDetailFragment =
            TimeLocationDetailFragment().apply { arguments = args }
    }

    private var title: TextView? = null
    private var mediaItems: List<MediaItem> = emptyList()

    /**
     * Calls getGalleryAdapter, which is only set after initView, so this may only run while the
     * view exists.
     */
    private val observer = Observer<TimeLocationItem> { item ->
        mediaItems = item.mediaList
        title?.text = item.title
        getGalleryAdapter().submitItems(item.mediaList)
        showEmptyView(item.mediaList.isEmpty())
    }

    override fun getLayoutId(): Int = R.layout.fragment_time_location_detail

    override fun initView(view: View) {
        super.initView(view)
        // Keeps clicks from reaching the search page underneath.
        view.setOnClickListener { }
        title = view.findViewById(R.id.time_location_detail_title)
    }

    override fun createAdapter(): GalleryAdapter =
        MediaAdapter(getAdapterContext(), getAdapterClickListener(), getAdapterLongClickListener(), null)

    override fun registerObservers() {
        // observeForever is not tied to a lifecycle, so the removal in unregisterObservers, which
        // onDestroyView calls, is what stops updates to a dead view.
        viewModel.clickTimeLocationItem.observeForever(observer)
    }

    override fun unregisterObservers() {
        viewModel.clickTimeLocationItem.removeObserver(observer)
    }

    override fun onMediaItemClick(item: MediaItem) {
        // Looks the item up by id in the last delivered list; for example, id 42 at index 3 gives
        // 3, and an id that is not found gives 0 instead of -1.
        GalleryLiveData.countLiveData.value = mediaItems.indexOfFirst { it.id == item.id }.coerceAtLeast(0)
        // The list given to the detail screen is the same one the index was computed from.
        GalleryLiveData.mediaListLiveData.value = mediaItems
        startPreview(false)
    }
}
