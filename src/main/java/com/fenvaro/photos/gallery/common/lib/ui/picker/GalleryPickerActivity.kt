package com.fenvaro.photos.gallery.common.lib.ui.picker

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.photos.gallery.simple.ext.setupImmersiveWindow
import event.SharedResult
import prefs.HomeSettings
import res.GalleryIds
import res.GalleryLayouts
import res.GalleryStyles
import app.util.ThemeManager
import zh.c_2

class GalleryPickerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val isDark = ThemeManager.getInstance(this).isDarkMode
        setTheme(if (isDark) GalleryStyles.darkTheme else GalleryStyles.lightTheme)
        super.onCreate(savedInstanceState)
        setupImmersiveWindow(isDark)
        setContentView(GalleryLayouts.pickerActivity)

        intent.extras?.also {
            findViewById<FrameLayout>(GalleryIds.pickerContainer).setFitsSystemWindows(
                !it.getBoolean(
                    "key-full-screen",
                    false
                )
            )
        }

        if (savedInstanceState == null) {
            addFragment(
                PickerFragment.newInstance(intent?.extras),
                GalleryIds.pickerContainer,
                PickerFragment::class.java.simpleName,
                false
            )
        }
        setOrientationMode(HomeSettings.getSettings(this).orientation)
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val mediaItem = data.getParcelableExtra<MediaItem>("key-result-shared")
            val fromClass = data.getStringExtra("args-from-fragment")
            mediaItem?.let {
                c_2.c().l(SharedResult(it, fromClass))
            }
        }
        super.onActivityReenter(resultCode, data)
    }
}
