package util

import com.fenvaro.lib.cameracompat.CameraCapabilities
import java.text.SimpleDateFormat
import java.util.Locale

object TextUtilsHelper {
    /** True when the camera described by [capabilities] has a flash. */
    @JvmStatic
    fun supportsFlash(capabilities: CameraCapabilities?): Boolean = capabilities?.hasFlash() == true

    /** The title of a photo taken at [date]: "IMG_" and the time to the millisecond. */
    @JvmStatic
    fun createJpegName(date: Long): String =
        "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(date)
}
