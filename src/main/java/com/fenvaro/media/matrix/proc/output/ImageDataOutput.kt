/*
 * Abstract output that gets its native handle by passing itself to the native bridge; subclasses
 * implement writeData for a byte-array slice.
 */
package com.fenvaro.media.matrix.proc.output

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import pipeline.BaseOutput

/**
 * <p><b>Note:</b>
 * ImageDataOutput class.
 */
abstract class ImageDataOutput : BaseOutput() {
    abstract fun writeData(buffer: ByteArray?, offset: Int, length: Int)
    override fun createNativeHandle(): Long {
        return GpuImageProcNativeBridge.createImageOutput(this)
    }
}
