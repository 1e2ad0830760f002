/*
 * Shows a grid of time-location entries from the activity-scoped GalleryViewModel and opens a
 * detail fragment when one is tapped. onViewCreated restores the saved location type, builds the
 * toolbar gift item and the grid, then observes timeLocationMoreData and requests data for that
 * type. Each emitted list is copied into timeLocationItems, which both the adapter and the click
 * listener read. A MemoryUpdatedEvent requests the same type again. Event-bus registration and the
 * banner ad start in onViewCreated and end in onDestroyView.
 */
package com.fenvaro.photos.gallery.common.lib.ui.time

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.ItemClickListener
import app.util.EventBusHelper
import app.viewpager.GridSpacingDecoration
import app.util.ApplicationResolver
import promotion.PromotionFlags
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.simple.ext.isAdFree
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.promotion.ads.helper.AdsHelper
import res.GalleryDimens
import res.GalleryIds
import res.GalleryLayouts
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import event.MemoryUpdatedEvent
import gift.GiftHelper

class TimeLocationFragment2 : Fragment() {

    /**
     * Scoped to the activity, so other fragments of the same activity see the same instance and
     * its clicked item.
     */
    private val viewModel: GalleryViewModel by activityViewModels()
    private lateinit var bannerAdLayout: FrameLayout
    /**
     * Handed to the adapter and indexed by the click listener; onLocationsChanged refills this
     * same list instead of replacing it.
     */
    private val timeLocationItems = mutableListOf<TimeLocationItem>()
    /**
     * Set by newInstance or restored from saved state, and passed to every getTimeLocationMoreData
     * call.
     */
    private var locationType: Int = 0

    private val itemClickListener = object : ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // Negative or out-of-range positions are ignored, so a click that arrives after the
            // list shrank does nothing.
            if (position >= 0 && position < timeLocationItems.size) {
                val locationInfo = timeLocationItems[position]
                // Stored in the shared view model before the detail fragment is added.
                viewModel.clickTimeLocationItem.value = locationInfo
                launchLocationGallery()
            }
        }
    }

    // Consumes clicks so they do not reach the views underneath.
    private fun onEmptyClick(view: View) = Unit

    /**
     * Returns null when the fragment is not attached to an activity.
     */
    private fun onNavigationClick(view: View) = activity?.onBackPressed()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(GalleryLayouts.fragment_time_location, container, false).apply {
            setOnClickListener { onEmptyClick(it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the register call in onViewCreated.
        EventBusHelper.unregister(this)
        context?.also {
            // Uses the same ad-free check as the showBannerAd call in onViewCreated.
            if (!it.isAdFree()) {
                ApplicationResolver.getApplication(it)
                    ?.let { application -> AdsHelper.requireInstance(application) }
                    ?.releaseBannerAd(bannerAdLayout)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read back in onViewCreated.
        outState.putInt("key-time-location-type", locationType)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restores the type written in onSaveInstanceState. This must run before
        // getTimeLocationMoreData below, or a recreated fragment would load type 0.
        savedInstanceState?.getInt("key-time-location-type", 0)?.let {
            setLocationType(it)
        }
        EventBusHelper.register(this)
        val toolbar = view.findViewById<Toolbar>(GalleryIds.toolbar).apply {
            setNavigationOnClickListener { onNavigationClick(it) }
        }
        val giftMenuLayout =
            layoutInflater.inflate(GalleryLayouts.layout_toolbar_gift_item, null)
        val giftSwitchView = giftMenuLayout.findViewById<GiftSwitchView>(GalleryIds.iv_gift_cover)
        giftSwitchView.bindLifecycle(lifecycle)
        val giftMenuItem = toolbar.menu.findItem(GalleryIds.menu_gift_switch)
        // The gift view is shown only when promotions are on and gifts are not disabled; otherwise
        // it is hidden.
        if (PromotionFlags.isPromotionEnabled() && !GiftHelper.isGiftDisabled()) {
            giftSwitchView.visibility = View.VISIBLE
            GiftHelper.bindGiftMenuItem(activity, giftMenuItem, giftSwitchView)
        } else {
            giftSwitchView.visibility = View.GONE
        }

        val recyclerView = view.findViewById<RecyclerView>(GalleryIds.recycler_view).apply {
            val layoutManager =
                if (view.context.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    GridLayoutManager(
                        view.context,
                        6
                    )
                } else {
                    GridLayoutManager(view.context, 3)
                }
            this.layoutManager = layoutManager
        }
        val adapter = LocationItemAdapter(
            layoutInflater,
            timeLocationItems,
            itemClickListener
        )
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(
            GridSpacingDecoration(
                recyclerView.context,
                GalleryDimens.spaceTop,
                GalleryDimens.spanCount,
                GalleryDimens.itemOffset
            )
        )
        recyclerView.adapter = adapter
        // Observes with viewLifecycleOwner, so each new view adds one observer and it is removed
        // when that view is destroyed.
        observeItems(adapter)
        // Runs after the restore at the top of this method, so it uses the restored type.
        viewModel.getTimeLocationMoreData(locationType)
        bannerAdLayout = view.findViewById(GalleryIds.gallery_bannerAd)
        if (!view.context.isAdFree()) {
            ApplicationResolver.getApplication(bannerAdLayout.context)
                ?.let { application -> AdsHelper.requireInstance(application) }
                ?.showBannerAd(bannerAdLayout.context, bannerAdLayout)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        viewModel.getTimeLocationMoreData(locationType)
    }

    /**
     * Only a call made before onViewCreated affects the first load; later calls affect only
     * reloads on memory events and the saved state.
     */
    fun setLocationType(type: Int) {
        this.locationType = type
    }

    private fun onLocationsChanged(
        adapter: LocationItemAdapter,
        list: List<TimeLocationItem>
    ) {
        // Clears and refills in place, then redraws every row with notifyDataSetChanged.
        timeLocationItems.clear()
        timeLocationItems.addAll(list)
        adapter.notifyDataSetChanged()
    }

    private fun observeItems(adapter: LocationItemAdapter) {
        viewModel.timeLocationMoreData.observe(viewLifecycleOwner) {
            onLocationsChanged(adapter, it)
        }
    }

    private fun launchLocationGallery() {
        // Does nothing unless the host is an AppCompatActivity. The detail fragment receives this
        // fragment's own arguments, not the clicked item.
        activity?.also { ac ->
            if (ac is AppCompatActivity) {
                ac.addFragment(
                    fragment = TimeLocationDetailFragment.factory2.create(arguments),
                    layoutId = GalleryIds.child_fragment_container,
                    fragmentTag = TimeLocationDetailFragment::class.simpleName
                )
            }
        }
    }

    companion object {
        /**
         * The bundle becomes the arguments and is later forwarded to the detail fragment.
         * locationType is set on the field, not in the bundle, so it survives recreation only
         * through onSaveInstanceState.
         */
        fun newInstance(bundle: Bundle?, locationType: Int): TimeLocationFragment2 {
            return TimeLocationFragment2().apply {
                arguments = bundle
                setLocationType(locationType)
            }
        }
    }
}
