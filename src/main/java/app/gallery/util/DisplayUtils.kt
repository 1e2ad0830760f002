/*
 * Converts dp and sp values to pixels, measures the screen and picks a picture-size tier from its
 * longer side. The screen-side helpers read the system display metrics and need no Context, while
 * getPageMode reads the metrics of the given Context.
 */
package app.gallery.util

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

object DisplayUtils {

    fun dpToPx(context: Context, dp: Int): Int {
        // applyDimension returns a float and toInt truncates it, so 3 dp at density 2.75 (8.25 px)
        // becomes 8.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
    }

    fun spToPx(context: Context, sp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics).toInt()
    }

    fun getScreenLongSide(): Int {
        val height = Resources.getSystem().displayMetrics.heightPixels
        val width = Resources.getSystem().displayMetrics.widthPixels
        // The larger of width and height is the long side whichever way the device is held.
        return Math.max(width, height)
    }

    fun getScreenShortSide(): Int {
        val height = Resources.getSystem().displayMetrics.heightPixels
        val width = Resources.getSystem().displayMetrics.widthPixels
        return Math.min(width, height)
    }

    /**
     * How large detail pictures are loaded for this screen: 0 for a long side under 1280 px,
     * 1 under 2000 px, else 2.
     */
    fun getPageMode(context: Context): Int {
        val metrics = context.resources.displayMetrics
        val longSide = Math.max(metrics.widthPixels, metrics.heightPixels)
        return when {
            longSide < 1280 -> 0
            longSide < 2000 -> 1
            else -> 2
        }
    }

}
