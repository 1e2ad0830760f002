package util

import com.fenvaro.lib.cameracompat.CameraCapabilities

object TextUtilsHelper {
    /** True when the camera described by [capabilities] has a flash. */
    @JvmStatic
    fun supportsFlash(capabilities: CameraCapabilities?): Boolean = capabilities?.hasFlash() == true
}
