package com.fenvaro.camera.facear

import android.graphics.SurfaceTexture
import java.nio.ByteBuffer

/**
 * Supplied through FaceAr.setCallback; the processor receives it on the FaceAr-Th thread.
 */
interface FaceArCallback {
    /** Called on the FaceAr thread once the camera's input texture exists. */
    fun onSurfaceTextureCreated(surfaceTexture: SurfaceTexture)
    fun onSurfaceTextureDestroyed(texture: SurfaceTexture?)
    fun onRendererReady()
    fun onRendererStopped()
    /** A rendered frame, RGBA, width * height * 4 bytes in an array-backed buffer. */
    fun onRgbaFrame(data: ByteBuffer, width: Int, height: Int)
    fun getSmoothLevel(): Float
    fun getWhitenLevel(): Float
    fun getRuddyLevel(): Float
    fun getSharpenLevel(): Float
    fun isBeautyEnabled(): Boolean
    fun getLutPath(): String
    fun isLutReady(): Boolean
    fun getImagePath(): String
    fun getMaskPath(): String
    fun getModelPath(): String
    fun isAdornReady(): Boolean
    fun getZoom(): Float
}
