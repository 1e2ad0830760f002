/*
 * Reads screen and window sizes in pixels from the platform. The min and max helpers use the
 * system display metrics, so they need no Context. The navigation bar lookup returns 0 for a null
 * context.
 */
package app.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.view.WindowManager
import app.gallery.util.StoragePaths
import kotlin.math.max
import kotlin.math.min

object ScreenUtils {

    fun getWindowHeight(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // WindowMetrics needs API 30, so older versions read the display's real size, which
        // includes system bars.
        return if (StoragePaths.isAndroid11OrLater) {
            val metrics = windowManager.currentWindowMetrics
            metrics.bounds.height()
        } else {
            val display = windowManager.defaultDisplay
            val point = Point()
            display.getRealSize(point)
            point.y
        }
    }

    fun getScreenMinSize(): Int {
        return min(Resources.getSystem().displayMetrics.widthPixels,
                Resources.getSystem().displayMetrics.heightPixels)
    }

    fun getScreenMaxSize(): Int {
        return max(Resources.getSystem().displayMetrics.widthPixels,
            Resources.getSystem().displayMetrics.heightPixels)
    }

    /** The system's navigation bar height, 0 when the platform names none. */
    fun getNavigationBarHeight(context: Context?): Int {
        val res = context?.resources ?: return 0
        // The framework dimen is looked up by name; id 0 means it does not exist.
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id != 0) res.getDimensionPixelSize(id) else 0
    }

    fun isLandscape(context: Context) =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
