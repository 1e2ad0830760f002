/*
 * Hosts the detail screen and serves DetailHost with a last path stored in HomeSettings. On a
 * fresh start it applies the saved orientation and shows the fragment from createDetailFragment. A
 * successful result whose Intent carries a URI is handed to DetailViewModel.getMediaItemByUri.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.fenvaro.photos.gallery.common.lib.viewmodel.DetailViewModel
import com.fenvaro.photos.gallery.data.ViewMode
import gallery.detail.BaseDetailFragment
import gallery.detail.DetailActivity
import gallery.host.DetailHost
import gallery.host.DetailThemeHelper
import gallery.res.GalleryStyles
import app.settings.HomeSettings

class GalleryDetailActivity : DetailActivity(), DetailHost {

    private val viewModel: DetailViewModel by viewModels()

    /**
     * When ve is true the DetailThemeEnabled style is used; otherwise DetailThemeDisabled is.
     */
    override fun setupWindow(ve: Boolean) {
        setTheme(
            if (ve) {
                GalleryStyles.DetailThemeEnabled
            } else {
                GalleryStyles.DetailThemeDisabled
            }
        )
    }

    override fun getActivityTheme(): Int = DetailThemeHelper.getTheme(this)

    override fun isFullScreen2(): Boolean {
        return when (ViewMode.getMode()) {
            // View modes 2, 4 and 5 force full screen; any other mode defers to the base class.
            2, 4, 5 -> true
            else -> super.isFullScreen2()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // A result without an Intent or without a URI is ignored.
            data?.let {
                it.data?.let { uri ->
                    getViewModel4().getMediaItemByUri(uri)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On re-creation this block is skipped, so the fragment is not added a second time and the
        // orientation is not set again.
        if (savedInstanceState == null) {
            setOrientationMode(HomeSettings.getInstance(this).getOrientationMode())
            showDetailFragment()
        }
    }
    private fun getViewModel4(): DetailViewModel {
        return viewModel
    }
    override fun saveLastPath(path: String?) {
        // A null path leaves the stored last path unchanged.
        path?.let {
            HomeSettings.getInstance(this).setLastPath(it)
        }
    }

    override fun getLastPath(): String? = HomeSettings.getInstance(this).getLastPath()

    /**
     * Follows isFullScreen2, so it is true in view modes 2, 4 and 5.
     */
    override fun isDetailOpen(): Boolean = isFullScreen2()

    override fun createDetailFragment(extras: Bundle?): BaseDetailFragment {
        // Always a PrivateDetailFragment, built from the extras it is given.
        return PrivateDetailFragment.newInstance(extras)
    }

}
