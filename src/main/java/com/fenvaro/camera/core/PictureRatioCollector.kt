/*
 * Reacts to each picture-ratio preference value by applying it to the activity, then resizing the
 * preview only when the parsed size differs from the current one.
 */
package com.fenvaro.camera.core

import android.util.Log
import com.fenvaro.camera.fa.prefs.PictureSizeSettings
import kotlinx.coroutines.flow.FlowCollector

internal class PictureRatioCollector(
    private val activity: CameraActivity,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Null emissions are skipped entirely.
        value?.let {
            activity.run {
                applyPictureRatio(getPreferenceStore(), value)
                val sz = PictureSizeSettings.parseSize(value)
                // Equal sizes are only logged, which avoids a redundant changePreviewSize call.
                if (getCurrentPreviewSize() != sz) {
                    changePreviewSize(sz)
                } else {
                    Log.e("CameraActivity", " onCameraOpened : not change preview size")
                }
            }
        }
    }
}
