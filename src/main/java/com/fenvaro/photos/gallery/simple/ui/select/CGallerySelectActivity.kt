package com.fenvaro.photos.gallery.simple.ui.select

import android.os.Bundle
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectAlbumFragment

/**
 * The media picker that GalleryLauncher.launchSelect opens: the album card, the type tabs, the
 * grid and the row of picks, all in [SelectAlbumFragment], which gets the launcher's extras.
 * It answers RESULT_OK with key-select-uris, key-select-paths and key-select-mime-types.
 */
class CGallerySelectActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val extras = intent.extras ?: Bundle()
        setTheme(if (extras.getBoolean(ARG_DARK_THEME)) R.style.GallerySelectTheme_Dark else R.style.GallerySelectTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_select)
        // A re-created activity keeps the fragment the fragment manager restored.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.select_fragment_container, SelectAlbumFragment.newInstance(extras))
                .commit()
        }
        checkGalleryPermissions()
    }

    private companion object {
        const val ARG_DARK_THEME = "args-dark-theme"
    }
}
