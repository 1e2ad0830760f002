/*
 * Creates a native texture buffer under a parent GL context on a named thread and links it to the
 * output's native handle during construction; release frees that buffer.
 */
package com.fenvaro.media.matrix.proc.glutils

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import com.fenvaro.media.matrix.proc.base.FrameConsumer
import com.fenvaro.media.matrix.proc.output.TextureDataOutput

class GpuWorker(
    parentContext: Long,
    threadName: String,
    private val output: TextureDataOutput
) : FrameConsumer {
    private var released = false

    private var nativeHandle: Long

    init {
        nativeHandle = GpuImageProcNativeBridge.createCACOTextureBuffer2(parentContext, threadName)
        GpuImageProcNativeBridge.setCACOTextureBufferDataOutput2(nativeHandle, output.nativeHandle)
    }

    /**
     * Frames handed to accept are ignored here.
     */
    override fun accept(frame: TextureFrame?) {
    }

    fun release() {
        released = true
        GpuImageProcNativeBridge.releaseCACOTextureBuffer2(nativeHandle)
    }

}
