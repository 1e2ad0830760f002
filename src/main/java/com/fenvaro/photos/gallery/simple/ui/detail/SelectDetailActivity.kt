/*
 * Hosts the selection detail screen. It builds a selection fragment capped by a maximum count from
 * the launch extras, picks a theme from the full-screen flag, and applies an orientation mode from
 * home settings in onCreate.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import android.os.Bundle
import com.fenvaro.photos.gallery.simple.GalleryThemes
import com.fenvaro.photos.gallery.simple.ext.addDetailFragment
import gallery.detail.BaseDetailFragment
import gallery.detail.DetailActivity
import gallery.detail.SelectDetailFragment
import app.settings.HomeSettings

class SelectDetailActivity : DetailActivity() {

    override fun createDetailFragment(extras: Bundle?): BaseDetailFragment {
        // The cap is 9 when the extras are null (via the elvis fallback) and also when the key is
        // absent (via getInt's default).
        val max = extras?.getInt("args-max-select-count", 9) ?: 9
        return SelectDetailFragment.newInstance(max)
    }

    override fun setupWindow(fullScreen: Boolean) {
        setTheme(if (fullScreen) GalleryThemes.selectDetailFullScreen else GalleryThemes.selectDetail)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on a fresh start, so a restored instance does not show the fragment a second
        // time.
        if (savedInstanceState == null) showDetailFragment()
        // isFullScreen2 is overridden to return true, so this always passes true.
        addDetailFragment(isFullScreen2())
        // A fresh start reads the default orientation mode and stores it; a restored instance reads the stored mode.
        setOrientationMode(
            if (savedInstanceState == null) {
                HomeSettings.getInstance(this).getDefaultOrientationMode().also {
                    HomeSettings.getInstance(this).setDefaultOrientationMode(it)
                }
            } else {
                HomeSettings.getInstance(this).getOrientationMode()
            }
        )
    }

    override fun isFullScreen2(): Boolean = true
}
