/*
 * Carries fixed processor settings, namely a parent context handle, a thread name, an image output
 * and the stream-mode and GPU-recopy flags, set through the mutable Builder.
 */
package com.fenvaro.media.matrix.proc

import imageoutput.ImageOutput

class GpuImageProcConfig private constructor(
    val parentContext: Long,
    val threadName: String,
    val output: ImageOutput,
    val isStreamMode: Boolean,
    val withGpuRecopy: Boolean
) {

    data class Builder(
        var parentContext: Long,
        var threadName: String,
        var output: ImageOutput,
        var isStreamMode: Boolean,
        var withGpuRecopy: Boolean
    ) {
        /**
         * Reassigning Builder fields later leaves configs that were already built unchanged.
         */
        fun build(): GpuImageProcConfig =
            GpuImageProcConfig(parentContext, threadName, output, isStreamMode, withGpuRecopy)
    }
}
