package imageoutput

/**
 * Where a GpuImageProc hands its results: outputType() is the handle the processor is told to
 * write to.
 */
interface ImageOutput {
    fun outputType(): Long
}
