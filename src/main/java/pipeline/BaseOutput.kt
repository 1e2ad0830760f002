package pipeline

import imageoutput.ImageOutput

/**
 * An output with a handle on the processing side, created once on first use by the subclass.
 */
abstract class BaseOutput : ImageOutput {
    val nativeHandle: Long by lazy { createNativeHandle() }

    protected abstract fun createNativeHandle(): Long

    override fun outputType(): Long = nativeHandle
}
