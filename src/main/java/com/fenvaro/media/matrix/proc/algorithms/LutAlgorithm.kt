/*
 * Lookup-table filter that loads a LUT image from a drawable into an ImageFrame and passes that
 * frame's native handle as lut_frame. Loading either blocks the caller or runs in a background
 * coroutine. The stored drawable id lets a background load detect that a newer LUT was chosen in
 * the meantime.
 */
package com.fenvaro.media.matrix.proc.algorithms

import android.content.res.Resources
import com.fenvaro.media.matrix.proc.base.ImageFrame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class LutAlgorithm : Algorithm(AlgorithmKey.LOOKUP_TABLE_FILTER) {
    private var resources: Resources? = null
    /**
     * Volatile so that a coroutine on Dispatchers.Default sees the id written by the latest
     * setLutDrawable call.
     */
    @Volatile
    private var lutDrawableId: Int = 0
    private val params: NativeParams = NativeParams(nativeHandle)

    private var intensity: Float = 1.0f
    public fun setIntensity(value: Float) {
        intensity = value
        params.setFloat("intensity", value)
    }

    fun setLutDrawable(res: Resources, drawableId: Int, sync: Boolean) {
        resources = res
        lutDrawableId = drawableId
        if (sync) {
            // runBlocking holds the calling thread until the frame is created and attached.
            runBlocking {
                val lut = ImageFrame.createImageFrameFromDrawable(res, drawableId)
                params.setLong("lut_frame", lut.nativeHandle)
            }
        } else {
            // Runs in a new scope on the default pool. The frame is attached only if enabled when
            // loading finishes and it is still the selected LUT.
            CoroutineScope(Dispatchers.Default).launch {
                val lut = ImageFrame.createImageFrameFromDrawable(res, drawableId)
                if (enabled && lutDrawableId == drawableId) {
                    params.setLong("lut_frame", lut.nativeHandle)
                }
            }
        }
    }
}
