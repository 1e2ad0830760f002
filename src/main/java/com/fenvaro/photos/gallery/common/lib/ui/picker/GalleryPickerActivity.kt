/*
 * Hosts the picker: it themes and lays out the window, adds the first screen and relays results
 * from shared-element returns. The theme is chosen from the dark-mode setting before
 * super.onCreate so that it applies to the views created later. SelectAlbumFragment is added only
 * on a fresh start. When a launched screen returns with RESULT_OK, onActivityReenter posts the
 * returned MediaItem and the name of the source fragment on the EventBus for listeners.
 */
package com.fenvaro.photos.gallery.common.lib.ui.picker

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.photos.gallery.simple.ext.setupImmersiveWindow
import event.ActivityReenterEvent
import app.settings.HomeSettings
import res.GalleryIds
import res.GalleryLayouts
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectAlbumFragment
import org.greenrobot.eventbus.EventBus
import res.GalleryStyles
import app.util.ThemeManager

class GalleryPickerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val isDark = ThemeManager.getInstance(this).isDarkMode()
        setTheme(if (isDark) GalleryStyles.darkTheme else GalleryStyles.lightTheme)
        super.onCreate(savedInstanceState)
        setupImmersiveWindow(isDark)
        setContentView(GalleryLayouts.pickerActivity)

        intent.extras?.also {
            // A true key-full-screen extra stops the container from fitting system windows;
            // without any extras the default is left untouched.
            findViewById<FrameLayout>(GalleryIds.pickerContainer).setFitsSystemWindows(
                !it.getBoolean(
                    "key-full-screen",
                    false
                )
            )
        }

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            addFragment(
                SelectAlbumFragment.newInstance(intent?.extras ?: Bundle()),
                GalleryIds.pickerContainer,
                SelectAlbumFragment::class.java.simpleName,
                false
            )
        }
        setOrientationMode(HomeSettings.getInstance(this).getOrientationMode())
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            // Sets the class loader so the MediaItem parcelable in the extras can be read back.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val mediaItem = data.getParcelableExtra<MediaItem>("key-result-shared")
            val fromClass = data.getStringExtra("args-from-fragment")
            // The event is posted only when a media item came back; fromClass may still be null.
            mediaItem?.let {
                EventBus.getDefault().post(ActivityReenterEvent(it, fromClass))
            }
        }
        super.onActivityReenter(resultCode, data)
    }
}
