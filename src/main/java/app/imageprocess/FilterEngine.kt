/*
 * Filters Android bitmaps through a lazily built GpuImageProc whose data output discards what it
 * is given, so each result is the bitmap handed to submitImage. At most one ImageProcess is
 * attached at a time: apply reuses it while consecutive items share a filterId, and otherwise
 * builds a new one whose setFilter detaches the previous one. render chains apply over a list, and
 * release tears down the filter and then the processor.
 */
package app.imageprocess

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import app.filter.SketchFilterItem
import com.fenvaro.media.matrix.proc.GpuImageProc
import com.fenvaro.media.matrix.proc.GpuImageProcConfig
import com.fenvaro.media.matrix.proc.output.ImageDataOutput

/**
 * Runs filters on bitmaps: bitmap in, bitmap out. One ImageProcess at a time is attached to the
 * processor; apply() configures it from a SketchFilterItem and processes the bitmap.
 * With inPlace the given bitmap itself is processed (when mutable), otherwise a copy.
 */
class FilterEngine(private val context: Context, private val inPlace: Boolean) {
    private var processor: GpuImageProc? = null
    private var filter: ImageProcess? = null
    private var listener: RenderListener? = null

    /**
     * This returns the existing processor, or builds, stores and returns a new one. reset and
     * release only touch a processor that already exists.
     */
    private fun processor(): GpuImageProc {
        return processor ?: GpuImageProc(
            GpuImageProcConfig.Builder(0L, "filter-engine", object : ImageDataOutput() {
                override fun writeData(buffer: ByteArray?, offset: Int, length: Int) {}
            }, false, false).build()
        ).also { processor = it }
    }

    fun setListener(listener: RenderListener?) {
        this.listener = listener
    }

    /** Attaches the filter, detaching the one before. */
    fun setFilter(process: ImageProcess) {
        reset()
        filter = process
        process.algorithm?.let { processor().addAlgorithm(it) }
    }

    /** Detaches the current filter. */
    fun reset() {
        // filter is cleared before the algorithm is released, so a repeated reset returns at once.
        // The algorithm is removed only from a live processor but is released in either case.
        val old = filter ?: return
        filter = null
        old.algorithm?.let { algorithm ->
            processor?.takeIf { !it.isReleased }?.removeAlgorithm(algorithm)
            algorithm.release()
        }
    }

    fun apply(item: SketchFilterItem, bitmap: Bitmap): Bitmap {
        // With inPlace and a mutable bitmap, the caller's bitmap is the target; otherwise a
        // mutable ARGB_8888 copy is made and the input is not passed on.
        val target = if (inPlace && bitmap.isMutable) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val current = filter
        // For example, items LUT, LUT reuse one process, while LUT, VIGNETTE builds a second one
        // and setFilter detaches the first.
        val process = if (current != null && current.filterId == item.filterId) current
        else ImageProcess(item.filterId, context).also { setFilter(it) }
        if (process.algorithm == null) return target
        configure(process, item, target)
        processor().submitImage(target)
        return target
    }

    fun applyFilter(item: SketchFilterItem, bitmap: Bitmap): Bitmap = apply(item, bitmap)

    /** Applies the items in order and hands the result to the listener. */
    fun render(items: List<SketchFilterItem>, bitmap: Bitmap): Bitmap {
        // Each item's output is the next item's input, so an empty list hands the given bitmap
        // itself to the listener.
        var result = bitmap
        for (item in items) {
            result = apply(item, result)
        }
        listener?.onRendered(result)
        return result
    }

    fun release() {
        // reset runs first so the algorithm is removed while the processor is still unreleased,
        // and clearing processor lets a later call build a new one.
        reset()
        processor?.release()
        processor = null
    }

    private fun configure(process: ImageProcess, item: SketchFilterItem, bitmap: Bitmap) {
        when (item.filterId) {
            ImageProcess.FilterType.LUT ->
                process.loadLut(context.resources, item.lut, true, item.intensity)
            ImageProcess.FilterType.SKETCH ->
                process.setSketchParams(item.intensity, item.colorSketch, item.useSketch)
            ImageProcess.FilterType.LEN_BLUR ->
                process.setBlurParams(item.intensity, item.radius, item.gradientRadius, item.touchX, item.touchY)
            ImageProcess.FilterType.VIGNETTE ->
                process.setVignetteParams(item.intensity, item.radius)
            ImageProcess.FilterType.CURVES ->
                process.applyCurves(item.curvesItem.r, item.curvesItem.g, item.curvesItem.b)
            ImageProcess.FilterType.MOSAIC ->
                process.setMosaicSize(item.type)
            ImageProcess.FilterType.W_BALANCE -> {
                // The picked point's colour becomes neutral: its red and green shares are sent.
                val x = item.touchX.toInt()
                val y = item.touchY.toInt()
                // touchX and touchY are truncated to pixel coordinates, and a point outside the
                // bitmap changes nothing. For example, a pixel of 200, 100, 100 sums to 400 and
                // sends 0.5 and 0.25.
                if (x in 0 until bitmap.width && y in 0 until bitmap.height) {
                    val c = bitmap.getPixel(x, y)
                    val sum = (Color.red(c) + Color.green(c) + Color.blue(c)).toFloat()
                    // A black pixel, whose sum is 0, is skipped to avoid a division by zero.
                    if (sum > 0f) process.setWhiteBalance(Color.red(c) / sum, Color.green(c) / sum)
                }
            }
            ImageProcess.FilterType.GRAIN -> {
                // Grain always takes the intensity, and its size parameters are set only when
                // grainSize is positive.
                process.applyIntensity(process, item.intensity)
                if (item.grainSize > 0f) process.setGrainParams(item.amountSize, item.grainSize)
            }
            else -> process.applyIntensity(process, item.intensity)
        }
    }
}
