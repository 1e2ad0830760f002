package com.fenvaro.lib.cameracompat

/**
 * What one camera supports: its picture and preview sizes, flash modes and zoom steps.
 */
class CameraCapabilities(
    val cameraId: Int,
    val supportedPhotoSizes: MutableList<CameraSize>,
    val supportedPreviewSizes: List<CameraSize>,
    val supportedFlashModes: List<CameraCompat.FlashMode>,
    val maxZoom: Int,
    val sensorOrientation: Int,
) {
    /** The index of this camera among the device's cameras. */
    fun selectedIndex(): Int = cameraId

    /** True when the camera has a flash it can fire for a picture. */
    fun hasFlash(): Boolean = supportedFlashModes.any { it == CameraCompat.FlashMode.ON || it == CameraCompat.FlashMode.AUTO }
}
