package device

import android.app.ActivityManager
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

    /**
     * The device's class by memory: 1 for a low-RAM device or under 2 GB, 2 under 4 GB, else 3.
     * A device that reports no total memory counts as 3.
     */
    @JvmStatic
    fun getDeviceLevel(context: Context): Int {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return 3
        if (am.isLowRamDevice) return 1
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        val gb = 1024L * 1024L * 1024L
        return when {
            info.totalMem <= 0 -> 3
            info.totalMem < 2 * gb -> 1
            info.totalMem < 4 * gb -> 2
            else -> 3
        }
    }
}
