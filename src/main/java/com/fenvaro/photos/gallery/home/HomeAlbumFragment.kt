/*
 * Hosts a two-page swipeable pager: a timeline page and an album page, both built from this
 * fragment's own arguments. The page shown last time is restored from HomeSettings, and each later
 * page change is saved back to it. Selection commands from the host (cancel, select all, back,
 * menu) go to whichever child is in select mode, with the timeline page checked first. Bus events
 * arrive on the main thread between onStart and onStop. They turn swiping off during select mode
 * and otherwise follow ViewPagerEnabledEvent, and selectMode keeps the latest select state so the
 * two events work together.
 */
package com.fenvaro.photos.gallery.home

import android.util.Log
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.gallery.fragments.AlbumFragment
import app.util.EventBusHelper
import app.viewpager.ListFragmentAdapter
import com.fenvaro.photos.gallery.album.SimpleAlbumFragment
import com.fenvaro.photos.gallery.common.lib.ui.album.BaseAlbumFragment
import gallery.timeline2.TimeLineFragment
import app.settings.HomeSettings
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import callback.HomeCallback
import event.SelectModeEvent
import event.ViewPagerEnabledEvent
import pager.configureViewPager
import res.R

class HomeAlbumFragment : Fragment() {

    /**
     * Set in setupViewPager from onCreateView, so using this field or the child fields before the
     * view exists throws for an uninitialized property.
     */
    lateinit var mViewPager : ViewPager2
    var callback : HomeCallback? = null
    private lateinit var photosFragment : TimeLineFragment
    private lateinit var albumFragment: BaseAlbumFragment
    private var selectMode = false

    companion object {
        /**
         * The same bundle later becomes the arguments of both child pages.
         */
        fun newInstance(bundle: Bundle?) : HomeAlbumFragment =
            HomeAlbumFragment().apply {
                arguments = bundle
            }
    }

    private fun setupViewPager(view: View) {
        mViewPager = view.findViewById(R.id.pager)
        configureViewPager(mViewPager)
        // Page 0 is the timeline page and page 1 the album page, following the order of the list
        // passed to the adapter.
        photosFragment = AlbumFragment.newInstance(arguments)
        albumFragment = SimpleAlbumFragment.newInstance(arguments)

        val layoutAdapter = ListFragmentAdapter(
            childFragmentManager,
            lifecycle,
            listOf<Fragment>(photosFragment, albumFragment)
        )
        // With only two pages, a limit of 1 keeps the page that is off screen alive as well, so
        // its state survives swipes.
        mViewPager.offscreenPageLimit = 1
        mViewPager.adapter = layoutAdapter

        val settings = HomeSettings.getInstance(view.context)

        // update view pager first
        mViewPager.currentItem = settings.getLastPage()
        // The saved page is applied before this callback is registered, so only page changes made
        // after setup are written to settings.
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                settings.setLastPage(position)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mainView = inflater.inflate(
            R.layout.fragment_home,
            container,
            false
        )
        setupViewPager(mainView)
        return mainView
    }

    override fun onStart() {
        super.onStart()
        EventBusHelper.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusHelper.unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host sets callback; when it is null the notification is skipped.
        callback?.onViewCreated()
    }

    fun cancelSelection() {
        // Only the first child found in select mode is handled, and nothing happens when neither
        // child is in select mode.
        when {
            photosFragment.isSelectMode -> photosFragment.clearSelection()
            albumFragment.isSelectMode -> albumFragment.clearSelection()
        }
    }

    fun selectAll() {
        when {
            photosFragment.isSelectMode -> photosFragment.postResetSelection()
            albumFragment.isSelectMode -> albumFragment.postResetSelection()
        }
    }

    /**
     * Returns true when a child in select mode took the back press, and false so the host handles
     * it otherwise.
     */
    fun onBackPressed(): Boolean =
        when {
            photosFragment.isSelectMode -> {
                photosFragment.postResetSelection()
                true
            }
            albumFragment.isSelectMode -> {
                albumFragment.postResetSelection()
                true
            }
            else -> false
        }

    fun showSelectionMenu() {
        when {
            photosFragment.isSelectMode -> photosFragment.showSelectionMenu()
            albumFragment.isSelectMode -> albumFragment.selectAllItems()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {

        Log.e("HomeALbum" ,   "   " +  event.isSelectMode)
        // Select mode on gives false here; selectMode stores the state so a later
        // ViewPagerEnabledEvent cannot turn swiping back on while it lasts.
        mViewPager.isUserInputEnabled = !event.isSelectMode
        selectMode = event.isSelectMode
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewPagerEnabled(event: ViewPagerEnabledEvent) {
       // Swiping stays off while select mode lasts, whatever this event asks for.
       mViewPager.isUserInputEnabled = event.isEnabled && !selectMode
    }
}
