/*
 * Wraps a native GPU image processor. The constructor creates the native instance with the parent
 * context, thread name and this object, then sets output type and stream mode. With GPU recopy on,
 * a GpuWorker reads the native texture and sends each frame back to the native instance. Callers
 * then add or remove algorithms, toggle output and submit bitmaps, and every one of these throws
 * once release has run. prepare runs on a thread with a current GL context, stores an EGL10 view
 * of it and hands it once to a pending callback on the main thread.
 */
package com.fenvaro.media.matrix.proc

import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import com.fenvaro.media.matrix.proc.algorithms.Algorithm
import com.fenvaro.media.matrix.proc.glutils.GpuWorker
import com.fenvaro.media.matrix.proc.glutils.TextureFrame
import com.fenvaro.media.matrix.proc.output.ImageDataOutput
import com.fenvaro.media.matrix.proc.output.TextureDataOutput
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GpuImageProc(private val options: GpuImageProcConfig) {

    private var onPrepared: ((eglContext: EGLContext) -> Unit)? = null
    private var glProcessor: GpuWorker? = null

    private var nativeHandle: Long = -1

    private var released = false

    private val egl: EGL10 by lazy { EGLContext.getEGL() as EGL10 }
    private var eglContext: EGLContext? = null
    /**
     * Out-parameter for eglChooseConfig; after a call, element 0 holds how many configs matched.
     */
    private val numConfigs: IntArray

    /**
     * Asks the native instance each time it is read, so it reflects the current handle.
     */
    val textureId: Long
        get() = GpuImageProcNativeBridge.getGpuImageProcGlContext2(nativeHandle)

    val isReleased: Boolean
        get() = released

    init {
        numConfigs = IntArray(1)

        // Only these two output kinds are accepted; any other throws before a native instance is
        // created.
        when (options.output) {
            is TextureDataOutput, is ImageDataOutput -> {}
            else -> {
                throw IllegalStateException("Output is not supported.")
            }
        }

        nativeHandle = GpuImageProcNativeBridge.createGpuImageProc2(
            options.parentContext,
            options.threadName,
            this
        )
        GpuImageProcNativeBridge.setGpuImageProcDataOutput2(nativeHandle, options.output.outputType())
        GpuImageProcNativeBridge.setGpuImageProcIsStreamMode2(nativeHandle, options.isStreamMode)

        if (options.withGpuRecopy) {
            val output = object : TextureDataOutput() {
                override fun accept(frame: TextureFrame?) {
                    // A null frame is dropped here and never reaches native code.
                    GpuImageProcNativeBridge.sendGpuImageProcFrame2(nativeHandle, frame?.nativeHandle ?: return)
                }
            }

            // textureId is read once here, so the worker keeps the texture present at
            // construction.
            glProcessor = GpuWorker(textureId, "caco", output)
        }
    }

    /**
     * If the given context is not current, binds it on a 1x1 pbuffer just long enough to read it
     * through EGL10. It then restores the caller's display, surfaces and context before destroying
     * the pbuffer, so the surface is no longer current when it is destroyed. If the context is
     * already current, no binding changes.
     */
    private fun acquireEglContext(context: android.opengl.EGLContext): EGLContext {
        val preCtx = EGL14.eglGetCurrentContext()
        val preDisplay = EGL14.eglGetCurrentDisplay()
        val preDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
        val preRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ)
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        var surface: EGLSurface? = null
        if (preCtx != context) {
            val attribs = intArrayOf(
                EGL14.EGL_WIDTH, 1,
                EGL14.EGL_HEIGHT, 1,
                EGL14.EGL_NONE
            )
            surface = EGL14.eglCreatePbufferSurface(
                preDisplay,
                chooseConfig(display),
                attribs,
                0
            )
            EGL14.eglMakeCurrent(display, surface, surface, context)
        }
        // EGL10 reports the same current context, but as the javax type the callback expects.
        val ctx: EGLContext = egl.eglGetCurrentContext()
        if (preCtx != context) {
            EGL14.eglMakeCurrent(preDisplay, preDraw, preRead, preCtx)
            EGL14.eglDestroySurface(display, surface)
        }

        return ctx
    }
    /**
     * Asks for a single config that supports both pbuffer and window surfaces. It throws if the
     * call fails or nothing matches.
     */
    private fun chooseConfig(display: EGLDisplay): EGLConfig {
        val attribList = intArrayOf(
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT or EGL14.EGL_WINDOW_BIT,
            EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        if (!EGL14.eglChooseConfig(
                display, attribList, 0, configs, 0, configs.size,
                numConfigs, 0
            )
        ) {
            throw IllegalArgumentException("eglChooseConfig failed")
        }
        if (numConfigs[0] <= 0) {
            throw IllegalArgumentException("No configs match requested attributes")
        }
        return configs[0]!!
    }

    fun addAlgorithm(algorithm: Algorithm) {
        if (released) {
            throw IllegalStateException("GpuImageProc has released, not allow AddAlgorithm.")
        }

        if (!algorithm.enabled) {
            throw IllegalStateException("Algorithm is invalid, please create new algorithm before add to GpuImageProc.")
        }

        GpuImageProcNativeBridge.addAlgorithm2(nativeHandle,algorithm.handle)
    }

    fun removeAlgorithm(algorithm: Algorithm) {
        if (released) {
            throw IllegalStateException("GpuImageProc has released, not allow RemoveAlgorithm.")
        }

        // Disabling it means addAlgorithm rejects this object later; a new algorithm must be
        // created to add it back.
        algorithm.enabled = false
        GpuImageProcNativeBridge.removeAlgorithm2(nativeHandle,algorithm.handle)
    }

    fun setRunning(running: Boolean) {
        if (released) {
            throw IllegalStateException("GpuImageProc has released, not allow submitImage.")
        }

        // Toggles whether the native instance may emit output, without changing its algorithms or
        // input.
        GpuImageProcNativeBridge.setGpuImageProcIsCanOutput2(nativeHandle, running)
    }

    fun setInputBitmap(bitmap: Bitmap) {
        if (released) {
            throw IllegalStateException("GpuImageProc has released, not allow submitImage.")
        }

        GpuImageProcNativeBridge.setGpuImageProcInputBitmap2(nativeHandle, bitmap)
    }

    fun flush() {
    }

    fun submitImage(bitmap: Bitmap): Boolean {
        if (released) {
            throw IllegalStateException("GpuImageProc has released, not allow submitImage.")
        }

        // The result comes straight from the native call.
        return GpuImageProcNativeBridge.applyGpuImageProcBitmap2(nativeHandle, bitmap)
    }

    /**
     * Captures the current GL context as an EGL10 context and hands it to the pending
     * callback on the main thread.
     */
    fun prepare() {
        // Holding the lock keeps concurrent prepare calls from interleaving their context swaps
        // and callback handling.
        synchronized(this@GpuImageProc) {
            val glCtx = EGL14.eglGetCurrentContext()
            val ctx = acquireEglContext(glCtx)
            if (onPrepared != null) {
                // The callback runs later on the main thread and is cleared after it runs, so one
                // registration fires at most once.
                CoroutineScope(Dispatchers.Main).launch {
                    onPrepared!!.invoke(ctx)
                    onPrepared = null
                }
            }

            eglContext = ctx
        }
    }

    fun release() {
        // A second call returns at once; the flag also makes the other public methods throw from
        // now on.
        if (released) return
        released = true

        glProcessor?.release()

        // The worker is released first because it sends frames into this native instance.
        GpuImageProcNativeBridge.releaseGpuImageProc2(nativeHandle)
    }

    companion object
}
