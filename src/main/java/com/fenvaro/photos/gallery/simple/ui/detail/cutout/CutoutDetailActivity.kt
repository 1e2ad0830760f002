package com.fenvaro.photos.gallery.simple.ui.detail.cutout

import android.content.Intent
import android.os.Bundle
import com.fenvaro.photos.gallery.simple.GalleryThemes
import gallery.detail.BaseDetailFragment
import gallery.detail.DetailActivity

/**
 * Cutout detail screen. It builds its fragment through CutoutDetailFactory from the launch extras.
 * It picks a theme from the full-screen flag and hands activity results to that fragment.
 */
class CutoutDetailActivity : DetailActivity() {

    override fun createDetailFragment(extras: Bundle?): BaseDetailFragment =
        CutoutDetailFactory.newInstance(extras)

    override fun setupWindow(fullScreen: Boolean) {
        setTheme(if (fullScreen) GalleryThemes.cutoutDetailFullScreen else GalleryThemes.cutoutDetail)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment receives each result only after the activity's own handling.
        getDetailFragment().onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored instances skip this step, so the fragment is shown only on a fresh start.
        if (savedInstanceState == null) showDetailFragment()
    }
}
