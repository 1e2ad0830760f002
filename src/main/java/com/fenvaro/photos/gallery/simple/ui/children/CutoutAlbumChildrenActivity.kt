/*
 * Hosts a CutoutAlbumChildrenFragment in a themed, immersive window and passes results back to it.
 * onCreate picks the dark or light theme before inflating the layout, then builds the fragment
 * from the launching intent's extras. Activity results go straight to that fragment. A
 * shared-element reenter with RESULT_OK posts the returned MediaItem and its source-fragment name
 * on the default EventBus.
 */
package com.fenvaro.photos.gallery.simple.ui.children

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.GallerySimpleViewIds
import com.fenvaro.photos.gallery.simple.GalleryLayouts
import com.fenvaro.photos.gallery.simple.GalleryThemes
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.ext.setupImmersiveWindow
import event.ActivityReenterEvent
import org.greenrobot.eventbus.EventBus
import app.util.ThemeManager

class CutoutAlbumChildrenActivity : BaseActivity() {

    private lateinit var childrenFragment: CutoutAlbumChildrenFragment

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            data?.let {
                // The class loader is set before reading the parcelable so that MediaItem can be
                // unparceled from the extras.
                it.setExtrasClassLoader(MediaItem::class.java.classLoader)
                it.getParcelableExtra<MediaItem>("key-result-shared")?.let { item ->
                    EventBus.getDefault().post(ActivityReenterEvent(item, it.getStringExtra("args-from-fragment")))
                }
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        childrenFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing 0 for both animations turns off the opening transition.
        overridePendingTransition(0, 0)
        // The theme is chosen before setContentView so the inflated views take their attributes
        // from it.
        val isDarkMode = ThemeManager.getInstance(this).isDarkMode()
        if (isDarkMode) {
            setTheme(GalleryThemes.THEME_DARK)
        } else {
            setTheme(GalleryThemes.THEME_LIGHT)
        }
        setContentView(GalleryLayouts.activityCutoutAlbumChildren)
        setupImmersiveWindow(isDarkMode)
        val extras = intent.extras
        if (extras != null) {
            // The fragment gets the intent extras as its arguments, so the album keys reach it.
            // Without extras, no fragment is attached and childrenFragment stays unassigned.
            childrenFragment = CutoutAlbumChildrenFragment.newInstance(extras)
            supportFragmentManager.beginTransaction()
                .replace(GallerySimpleViewIds.fragmentContainer, childrenFragment)
                .commit()
        }
    }

}
