/*
 * Extension helpers for AppCompatActivity. setupImmersiveWindow lets content draw under the system
 * bars, sets bar icon flags and colors, and extends into the display cutout on API 28 and later.
 * addFragment and replaceFragment each wrap one fragment transaction with an optional back-stack
 * entry.
 */
package com.fenvaro.photos.gallery.simple.ext

import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.util.UiUtils
import com.fenvaro.photos.gallery.simple.GallerySimpleAttrIds

fun AppCompatActivity.setupImmersiveWindow(
    canUseBlackIcon: Boolean,
    statusColor: Int = Int.MAX_VALUE,
    canUseScreenLayout: Boolean = false,
    canUseNavigationBarLightMode: Boolean = canUseBlackIcon,
    navigationBarColor: Int = Int.MAX_VALUE
) {
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    window.decorView.apply {
        // Build the flags first and apply them with a single call
        var flags = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Unless canUseScreenLayout is true, content is laid out as if the navigation bar were
        // hidden. Existing decor flags are kept, because the new bits are OR-ed onto
        // systemUiVisibility.
        if (!canUseScreenLayout) {
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
        flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // The light-status-bar flag is cleared when canUseBlackIcon is true. The navigation-bar
        // flag follows canUseNavigationBarLightMode the same way and is changed only from API 26.
        flags = if (canUseBlackIcon) {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        } else {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags = if (canUseNavigationBarLightMode) {
                flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            } else {
                flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        }
        systemUiVisibility = flags
    }
    // The platform applies the bar colors below only while this flag is set.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    val defC = UiUtils.getColorAttr(this, GallerySimpleAttrIds.defaultBarColor)
    // Int.MAX_VALUE marks an omitted color and falls back to the theme's defaultBarColor, so that
    // exact value cannot be used as a real color.
    val sColor = if (statusColor == Int.MAX_VALUE) defC else statusColor
    val nColor = if (navigationBarColor == Int.MAX_VALUE) defC else navigationBarColor
    window.navigationBarColor = nColor
    window.statusBarColor = sColor
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 28及以上，强制切割
        val lp = window.attributes
        lp.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        window.attributes = lp
    }
}



fun AppCompatActivity.addFragment(
    fragment: Fragment,
    @IdRes layoutId: Int,
    fragmentTag: String?,
    addToBackStack: Boolean = true,
    allowStateLoss: Boolean = true
) {
    supportFragmentManager.commitTransaction(allowStateLoss) {
        add(layoutId, fragment, fragmentTag)
        if (addToBackStack) {
            addToBackStack(null)
        }
    }
}

fun AppCompatActivity.replaceFragment(
    fragment: Fragment,
    @IdRes layoutId: Int,
    fragmentTag: String?,
    addToBackStack: Boolean = true,
    allowStateLoss: Boolean = true
) {
    supportFragmentManager.commitTransaction(allowStateLoss) {

        replace(layoutId, fragment, fragmentTag)
        if (addToBackStack) {
            addToBackStack(null)
        }
    }
}
