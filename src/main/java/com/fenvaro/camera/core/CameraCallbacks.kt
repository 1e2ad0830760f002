package com.fenvaro.camera.core

/**
 * Defines callbacks to interact with the camera activity.
 */
interface CameraCallbacks {
    /**
     * There are no default bodies, so implementers must supply all five callbacks.
     */
    fun onCaptureDone()
    fun onRecordingStopped()
    fun onFaceDetected()
    fun onPreviewReady()
    fun onFlashChanged()

}
