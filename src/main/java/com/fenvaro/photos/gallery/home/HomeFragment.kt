/*
 * Hosts a two-page swipeable pager: a gallery timeline page and a camera album page, both built
 * from this fragment's own arguments, with no starting page set here. The host calls selection
 * commands, which are forwarded to whichever child is currently in select mode, with the timeline
 * page checked first. Bus events turn swiping off for the whole of select mode. Outside select
 * mode, ViewPagerEnabledEvent switches swiping on or off.
 */
package com.fenvaro.photos.gallery.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.gallery.fragments.GalleryPageFragment
import app.util.EventBusHelper
import app.viewpager.ListFragmentAdapter
import com.fenvaro.photos.gallery.album.CameraAlbumFragment
import com.fenvaro.photos.gallery.common.lib.ui.album.BaseAlbumFragment
import gallery.timeline2.TimeLineFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import callback.HomeCallback
import event.SelectModeEvent
import event.ViewPagerEnabledEvent
import pager.configureViewPager
import res.R

/**
 * [HomeFragment] is used to carry page sub-Fragments
 */
class HomeFragment : Fragment() {

    companion object {
        /**
         * The bundle becomes the arguments that setupViewPager passes to both child pages.
         */
        fun newInstance(bundle: Bundle?) : HomeFragment =
            HomeFragment().apply {
                arguments = bundle
            }
    }

    /**
     * These lateinit fields are set in setupViewPager during onCreateView. Selection methods
     * called before that throw, while bus events only arrive after onStart and so find them set.
     */
    lateinit var mViewPager: ViewPager2
    var callback: HomeCallback? = null

    private lateinit var photosFragment: TimeLineFragment
    private lateinit var albumFragment: BaseAlbumFragment
    private var selectMode = false

    private fun setupViewPager(view: View) {
        mViewPager = view.findViewById(R.id.pager)
        configureViewPager(mViewPager)

        // Page 0 is the timeline page and page 1 the album page, matching the list order below.
        photosFragment = GalleryPageFragment.newInstance(arguments)
        albumFragment = CameraAlbumFragment.newInstance(arguments)

        val layoutAdapter = ListFragmentAdapter(
            childFragmentManager,
            lifecycle,
            listOf<Fragment>(photosFragment, albumFragment)
        )
        // With two pages, a limit of 1 keeps the hidden page alive too, so switching pages does
        // not rebuild it.
        mViewPager.offscreenPageLimit = 1
        mViewPager.adapter = layoutAdapter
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
        // Events reach the subscriber methods below only between this register and the unregister
        // in onStop.
        EventBusHelper.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusHelper.unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        callback?.onViewCreated()
    }

    fun cancelSelection() {
        // Only the first child in select mode is handled; if neither is, the call does nothing.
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
     * Returns true when a child in select mode consumed the press, and false to let the host
     * handle it.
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
        mViewPager.isUserInputEnabled = !event.isSelectMode
        // Kept so that onViewPagerEnabled can ignore its event during select mode.
        selectMode = event.isSelectMode
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewPagerEnabled(event: ViewPagerEnabledEvent) {
        // During select mode the event is dropped. For example, with selectMode true and isEnabled
        // true, swiping stays false, and it comes back only when a SelectModeEvent with
        // isSelectMode false arrives.
        if (!selectMode) mViewPager.isUserInputEnabled = event.isEnabled
    }
}
