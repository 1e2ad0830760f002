/*
 * Album fragment that reads album data from the activity-scoped LibViewModel, uses span count 9
 * and can show a banner ad. newInstance stores the bundle as arguments and sets the banner flag.
 * When the sort summary updates, it asks the view model to refresh the camera album. onViewReady
 * binds the banner container and shows the ad only when the flag is set and an application
 * resolves. onDestroyView clears that container and then destroys the banner ad.
 */
package com.fenvaro.photos.gallery.album

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import album.AlbumData
import com.fenvaro.photos.gallery.common.lib.ui.album.BaseAlbumFragment
import com.fenvaro.photos.gallery.viewmodel.LibViewModel
import com.fenvaro.promotion.ads.helper.AdsHelper
import gallery.R
import app.util.ApplicationResolver
import sort.SortManager

class CameraAlbumFragment : BaseAlbumFragment() {
    companion object {
        fun newInstance(
            bundle: Bundle? = null,
            showBanner: Boolean = false
        ): CameraAlbumFragment {
            return CameraAlbumFragment().apply {
                arguments = bundle
                this.showBanner = showBanner
            }
        }
    }
    /**
     * Set only by newInstance; defaults to false when the fragment is built another way.
     */
    private var showBanner = false
    /**
     * Assigned in onViewReady and read again in onDestroyView, so onViewReady must run before the
     * view is destroyed.
     */
    private lateinit var bannerAdLayout: FrameLayout
    /**
     * Scoped to the hosting activity, so this fragment and the activity's other fragments share
     * one instance and the same albums LiveData.
     */
    private val viewModel: LibViewModel by activityViewModels()

    override fun getLayoutResId(): Int = R.layout.fragment_album

    override fun getSpanCount(): Int = 9

    override fun onSummaryUpdated(sortManager: SortManager) {
        viewModel.refreshCameraAlbum()
    }

    override fun getAlbumLiveData(): LiveData<AlbumData> {
        return viewModel.albums
    }

    override fun onViewReady(view: View) {
        super.onViewReady(view)
        bannerAdLayout = view.findViewById(R.id.gallery_bannerAd)
        if (showBanner) {
            // ad stays null when no application resolves from the view's context, and then no
            // banner is shown.
            val ad = ApplicationResolver.getApplication(view.context)?.let { AdsHelper.getInstance(it) }
            ad?.apply {
                showBannerAd(view.context, bannerAdLayout)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The banner container is cleared first. The ad is destroyed only when the context and the
        // application resolve to non-null.
        bannerAdLayout.removeAllViews()
        context?.let { ApplicationResolver.getApplication(it) }?.let {
            AdsHelper.getInstance(it).destroyBannerAd(bannerAdLayout)
        }
    }


}
