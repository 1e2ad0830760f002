/*
 * Resolves a preference key through PictureSizeSettings and collects that key's string values into
 * PictureRatioCollector, suspending while the flow runs.
 */
package com.fenvaro.camera.core

import com.fenvaro.camera.fa.prefs.PictureSizeSettings

internal suspend fun CameraActivity.cameraOpenedPreviewJob() {
    val key = PictureSizeSettings.readPreferenceValue(appContext, "pref_camera_picture_ratio_key")
    // A null store skips collection.
    getPreferenceStore()?.getStringFlow(key, null)?.collect(PictureRatioCollector(this))
}
