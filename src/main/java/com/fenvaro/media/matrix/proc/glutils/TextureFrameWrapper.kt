/*
 * A frame that carries a value of type T. release posts onRelease(value) to the main thread and
 * frees the native wrapper without waiting for that callback to run.
 */
package com.fenvaro.media.matrix.proc.glutils

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TextureFrameWrapper<T> protected constructor() : TextureFrame(0, 0, 0, 0) {
    private var value: T? = null
    private lateinit var callback: Callback<T>

    fun release() {
        CoroutineScope(Dispatchers.Main).launch {
            callback.onRelease(value)
        }

        GpuImageProcNativeBridge.releaseTextureFrameWrapper2(nativeHandle)
    }

    interface Callback<T> {
        fun onRelease(obj: T?)
    }
}
