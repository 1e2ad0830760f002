/*
 * Composes the camera UI screen from the activity's callbacks, preview-running flag, fragment
 * manager, surface listener, camera info and preference store, read when this composable runs.
 */
package com.fenvaro.camera.core

import androidx.compose.runtime.Composable
import com.fenvaro.camera.ui.cameraUiScreen

@Composable
internal fun MainScreenContent(activity: CameraActivity) {
    cameraUiScreen(activity.cameraCallbacks, activity.isPreviewRunning(), activity.supportFragmentManager, activity.getSurfaceListener(), activity.cameraInfo, activity.getPreferenceStore())
}
