package device

import android.content.Context
import android.content.res.Configuration

/** Facts about the device the app runs on. */
object DeviceUtils {

    /** A tablet: the screen's smallest width is at least 600 dp (a "large" screen or more). */
    @JvmStatic
    fun isTablet(context: Context): Boolean {
        val configuration = context.resources.configuration
        return configuration.smallestScreenWidthDp >= 600 ||
            (configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}
