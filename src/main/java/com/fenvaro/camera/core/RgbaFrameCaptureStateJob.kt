/*
 * Sets the camera event listener's mode to 3; nothing happens when there is no listener.
 */
package com.fenvaro.camera.core

internal suspend fun CameraActivity.rgbaFrameCaptureStateJob() {
    getCameraEventListener()?.mode = 3
}
