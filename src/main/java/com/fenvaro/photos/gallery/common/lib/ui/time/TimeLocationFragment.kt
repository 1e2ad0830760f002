/*
 * Shows two horizontal lists, places and years, fed by the activity-scoped view model. The
 * fragment asks the view model to load both lists and observes the two LiveData. Each new list is
 * copied into a backing ArrayList, and that list's adapter is told to redraw. A memory-update
 * event from the event bus reloads both lists. A tap stores the chosen item in the view model and
 * pushes the detail page onto the parent fragment's child back stack.
 */
package com.fenvaro.photos.gallery.common.lib.ui.time

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.ItemClickListener
import app.util.ApplicationResolver
import app.util.EventBusHelper
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.simple.ext.isAdFree
import com.fenvaro.promotion.ads.helper.AdsHelper
import event.MemoryUpdatedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The search page's body before anything is typed: the places ([GalleryViewModel.localityData])
 * and the years ([GalleryViewModel.timeYearData]) the media were taken in. A tap stores the group
 * in the view model and opens [TimeLocationDetailFragment] over the page.
 */
class TimeLocationFragment : Fragment() {
    companion object FACTORY {
        /**
         * The banner flag is set on a field of the new instance, while the bundle becomes its
         * arguments and is later handed on unchanged to the detail page.
         */
        fun newInstance(bundle: Bundle?, showBanner: Boolean): TimeLocationFragment {
            return TimeLocationFragment().apply {
                arguments = bundle
                this.showBanner = showBanner
            }
        }
    }

    private var showBanner = false
    private val viewModel: GalleryViewModel by activityViewModels()
    /**
     * Each adapter and click listener holds these very lists, so refill changes them in place
     * rather than replacing them, and adapter positions index the current data.
     */
    private val places = ArrayList<TimeLocationItem>()
    private val years = ArrayList<TimeLocationItem>()
    private var bannerAdLayout: FrameLayout? = null

    private fun clickListener(items: List<TimeLocationItem>) = object : ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // A position outside the current list, such as a tap that arrives during a refill, is
            // ignored.
            if (position !in items.indices) return
            viewModel.clickTimeLocationItem.value = items[position]
            // The detail page is added on top into the parent's container, not swapped in, and the
            // back-stack entry lets Back remove it; without a parent fragment nothing opens,
            // though the selection is still stored.
            parentFragment?.childFragmentManager?.beginTransaction()
                ?.add(
                    R.id.fragment_container,
                    TimeLocationDetailFragment.factory2.create(arguments),
                    TimeLocationDetailFragment::class.qualifiedName
                )
                ?.addToBackStack(null)
                ?.commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_time_location_overview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val placeAdapter = bindList(view.findViewById(R.id.time_location_places), places)
        val yearAdapter = bindList(view.findViewById(R.id.time_location_years), years)
        // Observers are tied to the view's lifecycle, so they stop with the view and are not
        // doubled when the view is created again.
        viewModel.localityData.observe(viewLifecycleOwner) { refill(places, it, placeAdapter) }
        viewModel.timeYearData.observe(viewLifecycleOwner) { refill(years, it, yearAdapter) }
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBusHelper.register(this)
        load()
        bannerAdLayout = view.findViewById(R.id.gallery_bannerAd)
        // The banner shows only when it was requested, the user is not ad-free and the application
        // can be resolved from the context.
        if (showBanner && !view.context.isAdFree()) {
            ApplicationResolver.getApplication(view.context)?.let {
                AdsHelper.getInstance(it).showBannerAd(view.context, bannerAdLayout!!)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
        // Clearing the container drops the banner's views together with the page's view.
        bannerAdLayout?.removeAllViews()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        load()
    }

    private fun load() {
        viewModel.getLocalityData()
        viewModel.getTimeYearData()
    }

    private fun bindList(recyclerView: RecyclerView, items: List<TimeLocationItem>): LocationItemAdapter {
        val adapter = LocationItemAdapter(layoutInflater, items, clickListener(items))
        // Horizontal, not reversed.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        return adapter
    }

    /**
     * Clears and refills the adapter's own list, then redraws all rows; an empty list leaves an
     * empty row.
     */
    private fun refill(target: MutableList<TimeLocationItem>, list: List<TimeLocationItem>, adapter: LocationItemAdapter) {
        target.clear()
        target.addAll(list)
        adapter.notifyDataSetChanged()
    }
}
