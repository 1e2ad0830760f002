/*
 * Shows the preview controls, then refreshes the shutter state; nothing here suspends.
 */
package com.fenvaro.camera.core

internal suspend fun CameraActivity.previewStartedJob() {
    showPreviewControls()
    updateShutterState()
}
