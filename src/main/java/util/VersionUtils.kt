/*
 * Reports whether the device runs Android 11, API level 30, or later.
 */
package util

import android.os.Build

object VersionUtils {
    fun isAndroid11OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}
