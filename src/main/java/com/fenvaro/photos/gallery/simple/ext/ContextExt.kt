package com.fenvaro.photos.gallery.simple.ext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.util.ThemeManager
import gift.GiftHelper
import screen.FullScreenHelper

/** A tablet: the smallest screen side is at least 600dp. */
fun Context.isTablet(): Boolean = resources.configuration.smallestScreenWidthDp >= 600

/** Ad-free only for a purchase; the store stand-in never reports one, so banners stay. */
fun Context.isAdFree(): Boolean = GiftHelper.isPurchased()

/** The app shows its dark theme. */
fun Context.isNightMode(): Boolean = ThemeManager.getInstance(this).isDarkMode()

/** The activity behind this context shows full screen (no status bar). */
fun Context.isImmersiveMode(): Boolean {
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0
        }
        context = context.baseContext
    }
    return false
}

/** Fades the view from alpha [from] to [to]. */
fun View.animateAlpha(from: Float, to: Float) {
    alpha = from
    animate().alpha(to).setDuration(300).start()
}

/** Hides (true) or shows (false) the status bar of the fragment's activity. */
fun Fragment.setFullScreen(fullScreen: Boolean) {
    activity?.let { FullScreenHelper.setFullScreen(it, fullScreen) }
}

/** Lays the activity out under the system bars (true) or within them (false). */
fun Fragment.updateSystemUi(layoutFullScreen: Boolean) {
    activity?.window?.decorView?.let { decor ->
        val flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decor.systemUiVisibility = if (layoutFullScreen) {
            decor.systemUiVisibility or flags
        } else {
            decor.systemUiVisibility and flags.inv()
        }
    }
}

/** The detail screen's window: drawn under the status bar when [fullScreen]. */
fun AppCompatActivity.addDetailFragment(fullScreen: Boolean) {
    if (fullScreen) {
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
}
