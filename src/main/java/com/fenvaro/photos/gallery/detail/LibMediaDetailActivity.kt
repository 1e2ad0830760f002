/*
 * Hosts MediaDetailFragment under the media theme, building it from the extras handed to
 * createDetailFragment.
 */
package com.fenvaro.photos.gallery.detail

import android.os.Bundle
import gallery.detail.DetailActivity
import res.ThemeIds

class LibMediaDetailActivity : DetailActivity() {
    override fun setupWindow(isDarkMode: Boolean) {
        setTheme(if (isDarkMode) ThemeIds.MEDIA_DARK else ThemeIds.MEDIA_LIGHT)
    }

    override fun createDetailFragment(extras: Bundle?): MediaDetailFragment {
        return MediaDetailFragment.newInstance(extras)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is shown only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            showDetailFragment()
        }
    }
}
