/*
 * Connects an Android SurfaceTexture to the native processor. Frame-available callbacks only
 * notify native code, and updateTexImage latches the latest image and pushes its transform matrix.
 * submitFrame wraps native-produced textures as TextureFrame objects for the listener. Until
 * bindTexture runs, updateTexImage does nothing.
 */
package com.fenvaro.media.matrix.proc.glutils

import android.graphics.SurfaceTexture
import android.os.Handler

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import com.fenvaro.media.matrix.proc.base.FrameConsumer

class SurfaceTextureInput : SurfaceTexture.OnFrameAvailableListener {
    private lateinit var listener: Listener

    private var nativeHandle: Long = 0
    private var surfaceTexture: SurfaceTexture? = null
    private var transformMatrix: FloatArray? = null

    private var handler: Handler? = null

    fun bindTexture(textureId: Int) {
        val surface = SurfaceTexture(textureId)
        // With a null handler, SurfaceTexture delivers onFrameAvailable on an arbitrary thread.
        surface.setOnFrameAvailableListener(this, handler)
        listener.onTextureCreated(surface)
        surfaceTexture = surface
    }

    fun releaseTexture(textureId: Int) {
        surfaceTexture?.release()
        listener.onTextureReleased(surfaceTexture)
    }

    fun updateTexImage() {
        if (surfaceTexture == null) return
        // Must run on the thread whose current GL context owns the texture, as SurfaceTexture
        // requires.
        surfaceTexture?.updateTexImage()
        // Sixteen floats for the 4x4 matrix, allocated once and reused for every frame.
        if (transformMatrix == null) transformMatrix = FloatArray(16)

        surfaceTexture?.getTransformMatrix(transformMatrix)
        GpuImageProcNativeBridge.updateTransformMatrix2(nativeHandle, transformMatrix!!)
    }

    fun submitFrame(
        nativeHandle: Long,
        textureName: Int,
        width: Int,
        height: Int
    ) {
        listener.accept(
            TextureFrame(
                nativeHandle,
                textureName,
                width,
                height
            )
        )
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        GpuImageProcNativeBridge.onTextureFrameAvailable2(nativeHandle)
    }

    interface Listener : FrameConsumer {
        fun onTextureCreated(surfaceTexture: SurfaceTexture?)

        fun onTextureReleased(surfaceTexture: SurfaceTexture?)
    }
}
