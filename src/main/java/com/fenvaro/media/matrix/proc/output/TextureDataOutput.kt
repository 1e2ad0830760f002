package com.fenvaro.media.matrix.proc.output

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import com.fenvaro.media.matrix.proc.base.FrameConsumer
import pipeline.BaseOutput

/**
 * <p><b>Description</b><br>
 * TextureDataOutput: This class handles the data of texture output type.<br>
 * </p>
 * <p><b>Note:</b>
 * This class inherits from BaseOutput.<br>
 */
abstract class TextureDataOutput : BaseOutput(), FrameConsumer{
    /**
     * Creates the native texture-output handle from this instance. Unlike ImageDataOutput, this
     * class is also a FrameConsumer.
     */
    override fun createNativeHandle(): Long {
        return GpuImageProcNativeBridge.createTextureOutput(this)
    }
}
