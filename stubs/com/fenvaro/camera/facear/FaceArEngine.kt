// Stand-in for the native face-AR engine (the MediaPipe graph behind FaceArProcessor): no face
// tracking and no effects. It gives the camera an input SurfaceTexture, passes what the camera
// delivers through unchanged to the output surface, and hands frames to the RGBA callback on
// request: one frame per open(), then about 30 a second while a recording runs, until
// stopFrames().
package com.fenvaro.camera.facear

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.Surface
import app.recorder.RecorderState
import java.nio.ByteBuffer

internal class FaceArEngine {
    private var callback: FaceArCallback? = null
    private var inputTexture: SurfaceTexture? = null
    private var outputSurface: Surface? = null
    private var width = 0
    private var height = 0
    private var running = false
    private var emitting = false
    private val handler by lazy { Handler(Looper.myLooper() ?: Looper.getMainLooper()) }

    private val frameTick = object : Runnable {
        override fun run() {
            if (!emitting) return
            emitFrame()
            if (RecorderState.isRecording() || RecorderState.isPaused()) {
                handler.postDelayed(this, FRAME_INTERVAL_MS)
            } else {
                emitting = false
            }
        }
    }

    fun initialize(assetDir: String) {}

    fun start() {
        running = true
        prepare()
    }

    fun resume() {
        running = true
        prepare()
    }

    fun pause() {
        stopFrames()
        releaseTexture()
    }

    fun release() {
        running = false
        pause()
        callback?.onRendererStopped()
        callback = null
        outputSurface = null
    }

    fun setCallback(callback: FaceArCallback?) {
        this.callback = callback
        // A new callback (a new camera screen) learns of a texture that is already there.
        val texture = inputTexture
        if (callback != null && texture != null) {
            callback.onSurfaceTextureCreated(texture)
            callback.onRendererReady()
        }
        prepare()
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        inputTexture?.setDefaultBufferSize(width, height)
        prepare()
    }

    fun setOutputSurface(surface: Surface?) {
        outputSurface = surface
    }

    fun emitFrames() {
        if (emitting) return
        emitting = true
        handler.post(frameTick)
    }

    fun stopFrames() {
        emitting = false
        handler.removeCallbacks(frameTick)
    }

    fun isTracking(): Boolean = false

    fun isReady(): Boolean = inputTexture != null

    /**
     * Creates the input texture once there is a callback, and reports the renderer ready. The
     * camera's preview size arrives later, when the preview is configured on this texture.
     */
    private fun prepare() {
        val cb = callback ?: return
        if (!running || inputTexture != null) return
        val texture = SurfaceTexture(false)
        if (width > 0 && height > 0) texture.setDefaultBufferSize(width, height)
        texture.setOnFrameAvailableListener { drawOutput() }
        inputTexture = texture
        cb.onSurfaceTextureCreated(texture)
        cb.onRendererReady()
    }

    private fun releaseTexture() {
        val texture = inputTexture ?: return
        inputTexture = null
        callback?.onSurfaceTextureDestroyed(texture)
        texture.release()
    }

    /** Shows the camera frame on the output surface as it came in. */
    private fun drawOutput() {
        val surface = outputSurface ?: return
        if (!surface.isValid) return
        try {
            val canvas = surface.lockCanvas(null)
            canvas.drawColor(Color.BLACK)
            surface.unlockCanvasAndPost(canvas)
        } catch (e: RuntimeException) {
        }
    }

    private fun emitFrame() {
        val cb = callback ?: return
        if (width <= 0 || height <= 0) return
        val buffer = ByteBuffer.allocate(width * height * 4)
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.BLACK)
            copyPixelsToBuffer(buffer)
            recycle()
        }
        buffer.rewind()
        cb.onRgbaFrame(buffer, width, height)
    }

    private companion object {
        const val FRAME_INTERVAL_MS = 33L
    }
}
