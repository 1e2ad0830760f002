/*
 * Runs the album list screen. It puts a select top bar, a toolbar and a banner ad around the album
 * content that the base class builds from the activity-scoped GalleryViewModel's albumData.
 * onCreate reads the album mode and full-screen flag from the arguments. onViewReady assigns the
 * lateinit views, so it must run before selection callbacks or onDestroyView touch them. Summary
 * updates ask the view model to refresh with the stored mode.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import album.AlbumData
import app.gallery.listener.ActionCallbacks
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.simple.ext.isAdFree
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.promotion.ads.helper.AdsHelper
import app.util.ApplicationResolver
import sort.SortManager

open class AlbumFragment : BaseAlbumFragment() {
    /**
     * The default 5 holds only when there are no arguments; a bundle without the key gives 0,
     * because Bundle.getInt returns 0 for a missing key.
     */
    private var albumMode = 5
    private lateinit var mSelectTopBar: SelectTopView
    private lateinit var mBannerAdLayout: FrameLayout
    private var fullScreen = false
    private val viewModel: GalleryViewModel by activityViewModels()

    protected val albumModeKey: String = "key-album-mode"

    /**
     * Routes the select top bar's actions to the base selection methods: start selects every item
     * and cancel clears the selection.
     */
    private val selectCallback = object : ActionCallbacks{
        override fun onActionStart() {
            selectAllItems()
        }

        override fun onActionEnd() {
            postResetSelection()
        }

        override fun onActionCancel() {
            clearSelection()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            albumMode = it.getInt(albumModeKey)
            fullScreen = it.getBoolean("key-full-screen")
        }
    }

    override fun onSelectModeChanged(enabled: Boolean) {
        super.onSelectModeChanged(enabled)
        mSelectTopBar.isVisible = enabled
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Banner views are removed before the ad is released, and the release runs whether or not
        // a banner was shown.
        mBannerAdLayout.removeAllViews()
        context?.let {
            ApplicationResolver.getApplication(it)?.let { application ->
                AdsHelper.getInstance(application).releaseBannerAd(mBannerAdLayout)
            }
        }
    }

    override fun onViewReady(root: View) {
        super.onViewReady(root)
        mSelectTopBar = root.findViewById(R.id.select_top_bar)
        mSelectTopBar.apply {
            setup()
            setSelectCallback(selectCallback)
        }
        root.findViewById<Toolbar>(R.id.album_toolbar).run {
            setNavigationOnClickListener { activity?.onBackPressed() }
            setTitle(R.string.album_title)
        }
        mBannerAdLayout = root.findViewById(R.id.gallery_bannerAd)
        if (!root.context.isAdFree()) {
            ApplicationResolver.getApplication(root.context)?.let { application ->
                AdsHelper.getInstance(application).showBannerAd(root.context, mBannerAdLayout)
            }
        }
        // A full-screen host lets the root draw under the system bars; otherwise the root is inset
        // by them.
        root.fitsSystemWindows = !fullScreen
    }

    override fun onSelectCountChanged() {
        super.onSelectCountChanged()
        mSelectTopBar.setSelectCount(selectedCount)
        mSelectTopBar.setAllSelected(isAllSelected())
    }

    override fun getLayoutResId(): Int = R.layout.fragment_album

    override fun getAlbumLiveData(): LiveData<AlbumData> {
        return viewModel.albumData
    }

    override fun onSummaryUpdated(sortManager: SortManager) {
        // Passes the mode this fragment was created with, so the refresh uses the same mode.
        viewModel.refreshOtherAlbum(albumMode, sortManager)
    }

    companion object {
        fun newInstance(args: Bundle?, albumMode: Int): AlbumFragment {
            return AlbumFragment().apply {
                // Writes into the caller's bundle when one is given, so other extras such as the
                // full-screen flag pass through with the mode.
                arguments = (args ?: Bundle()).apply {
                    putInt(albumModeKey, albumMode)
                }
            }
        }
    }
}
