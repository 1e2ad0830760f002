package com.fenvaro.lib.cameracompat

import android.hardware.Camera

/**
 * Camera settings shared by the camera drivers.
 */
object CameraCompat {
    /** A flash mode; [value] is the android.hardware.Camera name, null for a camera without flash. */
    @Suppress("DEPRECATION")
    enum class FlashMode(val value: String?) {
        NO_FLASH(null),
        AUTO(Camera.Parameters.FLASH_MODE_AUTO),
        OFF(Camera.Parameters.FLASH_MODE_OFF),
        ON(Camera.Parameters.FLASH_MODE_ON),
        TORCH(Camera.Parameters.FLASH_MODE_TORCH),
        RED_EYE(Camera.Parameters.FLASH_MODE_RED_EYE);

        companion object {
            @JvmStatic
            fun of(value: String?): FlashMode = values().firstOrNull { it.value != null && it.value == value } ?: NO_FLASH
        }
    }
}
