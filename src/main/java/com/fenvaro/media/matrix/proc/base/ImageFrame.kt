/*
 * Loads a drawable resource into a native image frame off the main thread. The factory decodes the
 * bitmap on Dispatchers.IO and hands it to GpuImageProcNativeBridge for a handle. It then reads
 * the width and height back from that handle to build the wrapper.
 */
package com.fenvaro.media.matrix.proc.base

import android.content.res.Resources
import android.graphics.BitmapFactory
import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageFrame(
    val nativeHandle: Long,
    private var width: Int,
    private var height: Int
) {
    companion object {
        suspend fun createImageFrameFromDrawable(
            resources: Resources,
            resId: Int
        ): ImageFrame = withContext(Dispatchers.IO) {
            val opts = BitmapFactory.Options().apply {
                // Decodes at the resource's stored pixel size, without density scaling.
                inScaled = false
            }
            val bitmap = BitmapFactory.decodeResource(resources, resId, opts)

            val handle = GpuImageProcNativeBridge.createImageFrameFromBitmap2(bitmap)
            val width = GpuImageProcNativeBridge.getImageFrameWidth2(handle)
            val height = GpuImageProcNativeBridge.getImageFrameHeight2(handle)

            ImageFrame(handle, width, height)
        }
    }


}
