package com.fenvaro.camera.facear

import android.graphics.SurfaceTexture
import java.nio.ByteBuffer

/**
 * Supplied through FaceAr.setCallback; the processor receives it on the FaceAr-Th thread.
 */
interface FaceArCallback {
    fun start()
    fun setPreviewTexture(texture: SurfaceTexture)
    fun setOutputTexture(texture: SurfaceTexture)
    fun isRunning(): Boolean
    fun processFrame(buffer: ByteBuffer, width: Int, height: Int)
    fun isReadyState(): Boolean
    fun getDistance(): Float
    fun getScale(): Float
    fun getLabel(): String
    fun getVersion(): String
    fun getStatus(): String
    fun getRotation(): Float
    fun getModelName(): String
    fun getThreshold(): Float
    fun getOffsetX(): Float
    fun isEnabled(): Boolean
    fun release()
}
