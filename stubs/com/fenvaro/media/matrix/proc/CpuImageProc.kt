// Stand-in for the native image library libfenvaro_image_proc (GpuImageProcNativeBridge's externals):
// a CPU version that keeps the algorithms, their parameters and the processors on this side, and runs
// each enabled algorithm on a bitmap's pixels when a processor is applied to it.
package com.fenvaro.media.matrix.proc

import android.graphics.Bitmap
import com.fenvaro.media.matrix.proc.algorithms.Algorithm
import com.fenvaro.media.matrix.proc.algorithms.AlgorithmKey
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object CpuImageProc {
    private class AlgorithmState(val key: Long, val owner: Algorithm?) {
        val params = ConcurrentHashMap<String, Any>()
    }

    private class Processor {
        val algorithms = ArrayList<Long>()
        var input: Bitmap? = null
        var canOutput = true
    }

    private val nextHandle = AtomicLong(1)
    private val algorithms = ConcurrentHashMap<Long, AlgorithmState>()
    private val processors = ConcurrentHashMap<Long, Processor>()
    private val frames = ConcurrentHashMap<Long, Bitmap>()

    private fun newHandle() = nextHandle.getAndIncrement()

    fun createAlgorithm(key: Long, algorithm: Algorithm?): Long {
        val h = newHandle()
        algorithms[h] = AlgorithmState(key, algorithm)
        return h
    }

    /** The parameter block of an algorithm is addressed by the algorithm's own handle. */
    fun getParameter(algorithmHandle: Long): Long = algorithmHandle

    fun setParameter(handle: Long, key: String?, value: Any?) {
        val state = algorithms[handle] ?: return
        if (key == null) return
        if (value == null) state.params.remove(key) else state.params[key] = value
    }

    fun releaseAlgorithm(handle: Long) {
        algorithms.remove(handle)
        processors.values.forEach { synchronized(it) { it.algorithms.remove(handle) } }
    }

    fun createProcessor(): Long {
        val h = newHandle()
        processors[h] = Processor()
        return h
    }

    fun releaseProcessor(handle: Long) {
        processors.remove(handle)
    }

    fun addAlgorithm(processor: Long, algorithm: Long) {
        val p = processors[processor] ?: return
        synchronized(p) { if (!p.algorithms.contains(algorithm)) p.algorithms.add(algorithm) }
    }

    fun removeAlgorithm(processor: Long, algorithm: Long) {
        val p = processors[processor] ?: return
        synchronized(p) { p.algorithms.remove(algorithm) }
    }

    fun setCanOutput(processor: Long, canOutput: Boolean) {
        processors[processor]?.canOutput = canOutput
    }

    fun setInputBitmap(processor: Long, bitmap: Bitmap?) {
        processors[processor]?.input = bitmap
    }

    fun createImageFrame(bitmap: Bitmap?): Long {
        val h = newHandle()
        if (bitmap != null) frames[h] = bitmap
        return h
    }

    fun frameWidth(handle: Long): Int = frames[handle]?.width ?: 0

    fun frameHeight(handle: Long): Int = frames[handle]?.height ?: 0

    fun releaseImageFrame(handle: Long) {
        frames.remove(handle)
    }

    /** Runs every enabled algorithm of the processor, in the order added, on the bitmap in place. */
    fun apply(processor: Long, bitmap: Bitmap?): Boolean {
        val p = processors[processor] ?: return false
        if (bitmap == null || bitmap.isRecycled || !bitmap.isMutable) return false
        val list = synchronized(p) { ArrayList(p.algorithms) }
        val w = bitmap.width
        val h = bitmap.height
        val px = IntArray(w * h)
        bitmap.getPixels(px, 0, w, 0, 0, w, h)
        for (handle in list) {
            val state = algorithms[handle] ?: continue
            if (state.owner != null && !state.owner.enabled) continue
            run(state, px, w, h)
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h)
        return true
    }

    private fun AlgorithmState.f(name: String, def: Float): Float = (params[name] as? Number)?.toFloat() ?: def
    private fun AlgorithmState.b(name: String, def: Boolean): Boolean = params[name] as? Boolean ?: def

    private fun run(s: AlgorithmState, px: IntArray, w: Int, h: Int) {
        when (s.key) {
            AlgorithmKey.BASE_EXPOSURE.key -> {
                val k = 2f.pow(s.f("exposure", 0f))
                perChannel(px) { it * k }
            }
            AlgorithmKey.BASE_CONTRAST.key -> {
                val c = s.f("contrast", 1f)
                perChannel(px) { (it - 0.5f) * c + 0.5f }
            }
            AlgorithmKey.BASE_BRIGHTNESS.key -> {
                val b = s.f("brightness", 0f)
                perChannel(px) { it + b }
            }
            AlgorithmKey.BASE_SATURATION.key -> {
                val sat = s.f("saturation", 1f)
                perPixel(px) { r, g, b ->
                    val l = 0.2125f * r + 0.7154f * g + 0.0721f * b
                    floatArrayOf(l + (r - l) * sat, l + (g - l) * sat, l + (b - l) * sat)
                }
            }
            AlgorithmKey.BASE_VIBRANCE.key -> {
                val v = s.f("vibrance", 0f)
                perPixel(px) { r, g, b ->
                    val avg = (r + g + b) / 3f
                    val mx = max(r, max(g, b))
                    val amt = (mx - avg) * (-v * 3f)
                    floatArrayOf(r + (mx - r) * amt, g + (mx - g) * amt, b + (mx - b) * amt)
                }
            }
            AlgorithmKey.BASE_SHADOWS.key -> {
                val shadows = s.f("shadows", 0f)
                val highlights = s.f("highlights", 1f)
                perPixel(px) { r, g, b ->
                    val l = 0.3f * r + 0.59f * g + 0.11f * b
                    val sh = (l.pow(1f / (shadows + 1f)) - 0.76f * l.pow(2f / (shadows + 1f)) - l).coerceIn(0f, 1f)
                    val hl = (1f - ((1f - l).pow(1f / (2f - highlights)) - 0.8f * (1f - l).pow(2f / (2f - highlights))) - l)
                        .coerceIn(-1f, 0f)
                    if (l <= 0f) floatArrayOf(r, g, b) else {
                        val k = (l + sh + hl) / l
                        floatArrayOf(r * k, g * k, b * k)
                    }
                }
            }
            AlgorithmKey.BASE_HUE.key -> {
                val angle = s.f("hueAdjust", 0f) * 2f * Math.PI.toFloat()
                hueRotate(px, angle)
            }
            AlgorithmKey.BASE_COLOR_TEMPERATURE.key -> {
                val t = s.f("temperature", 0f)
                perPixel(px) { r, g, b -> floatArrayOf(r * (1f + 0.2f * t), g, b * (1f - 0.2f * t)) }
            }
            AlgorithmKey.BASE_SHARPNESS.key -> {
                val k = s.f("sharpness", 0f)
                if (k != 0f) {
                    val blur = boxBlur(px, w, h, 1)
                    for (i in px.indices) px[i] = mix(px[i], blur[i], -k)
                }
            }
            AlgorithmKey.BASE_BLACK_WHITE.key -> {
                val k = s.f("intensity", 0f).coerceIn(0f, 1f)
                perPixel(px) { r, g, b ->
                    val l = 0.299f * r + 0.587f * g + 0.114f * b
                    floatArrayOf(r + (l - r) * k, g + (l - g) * k, b + (l - b) * k)
                }
            }
            AlgorithmKey.BASE_W_BALANCE.key -> {
                val x = s.f("wBalanceX", -1f)
                val y = s.f("wBalanceY", -1f)
                // X and Y are the red and green shares of the colour picked as neutral.
                if (x > 0f && y > 0f && x + y < 1f) {
                    val third = 1f / 3f
                    val gr = third / x
                    val gg = third / y
                    val gb = third / (1f - x - y)
                    val n = max(gr, max(gg, gb))
                    perPixel(px) { r, g, b -> floatArrayOf(r * gr / n, g * gg / n, b * gb / n) }
                }
            }
            AlgorithmKey.BASE_CURVES.key -> {
                val rt = s.params["red_gradient"] as? ByteArray
                val gt = s.params["green_gradient"] as? ByteArray
                val bt = s.params["blue_gradient"] as? ByteArray
                for (i in px.indices) {
                    val c = px[i]
                    val r = (c shr 16) and 0xff
                    val g = (c shr 8) and 0xff
                    val b = c and 0xff
                    val nr = if (rt != null) rt[r].toInt() and 0xff else r
                    val ng = if (gt != null) gt[g].toInt() and 0xff else g
                    val nb = if (bt != null) bt[b].toInt() and 0xff else b
                    px[i] = (c and 0xff000000.toInt()) or (nr shl 16) or (ng shl 8) or nb
                }
            }
            AlgorithmKey.BASE_DARK_CORNER.key, AlgorithmKey.BASE_VIGNETTE.key -> {
                val strength = s.f("strength", 0f)
                val radius = s.f("radius", 0f)
                val cx = w / 2f
                val cy = h / 2f
                val maxD = hypot(cx, cy)
                for (y in 0 until h) for (x in 0 until w) {
                    val d = hypot(x + 0.5f - cx, y + 0.5f - cy) / maxD
                    val fall = ((d - radius) / (1f - radius).coerceAtLeast(0.0001f)).coerceIn(0f, 1f)
                    val k = 1f - strength * fall * fall
                    px[y * w + x] = scale(px[y * w + x], k)
                }
            }
            AlgorithmKey.BASE_NOISE.key -> {
                val amount = s.f("grain_amount", 0f)
                val size = max(1, s.f("grain_size", 1f).toInt())
                if (amount != 0f) {
                    val rnd = java.util.Random(w * 31L + h)
                    val cols = (w + size - 1) / size
                    val rows = (h + size - 1) / size
                    val noise = FloatArray(cols * rows) { (rnd.nextFloat() - 0.5f) * amount }
                    for (y in 0 until h) for (x in 0 until w) {
                        val n = noise[(y / size) * cols + x / size]
                        px[y * w + x] = mapChannels(px[y * w + x]) { it + n }
                    }
                }
            }
            AlgorithmKey.BASE_MOSAIC.key -> {
                val type = s.f("mosaicType", 0f).toInt()
                val block = max(2, min(w, h) / 32) * (if (type >= 2) 2 else 1)
                pixelate(px, w, h, block)
            }
            AlgorithmKey.LOOKUP_TABLE_FILTER.key -> {
                val lut = frames[(s.params["lut_frame"] as? Number)?.toLong() ?: -1L] ?: return
                val k = s.f("intensity", 1f).coerceIn(0f, 1f)
                applyLut(px, lut, k)
            }
            AlgorithmKey.LENS_BLUR.key -> {
                val intensity = s.f("intensity", 0f)
                if (intensity <= 0f) return
                val radius = max(1, (intensity * min(w, h) / 20f).toInt())
                val blur = boxBlur(px, w, h, radius)
                val lens = s.f("lens_radius", 0f)
                val grad = s.f("gradient_radius", 0f)
                val tx = s.f("touch_x", -1f)
                val ty = s.f("touch_y", -1f)
                if (lens <= 0f || tx < 0f || ty < 0f) {
                    System.arraycopy(blur, 0, px, 0, px.size)
                } else {
                    // Sharp inside lens_radius around the touch point, fully blurred beyond
                    // lens_radius + gradient_radius.
                    for (y in 0 until h) for (x in 0 until w) {
                        val d = hypot(x - tx, y - ty)
                        val k = if (grad <= 0f) (if (d > lens) 1f else 0f) else ((d - lens) / grad).coerceIn(0f, 1f)
                        px[y * w + x] = mix(px[y * w + x], blur[y * w + x], k)
                    }
                }
            }
            AlgorithmKey.SKIN_SMOOTH.key -> {
                val k = s.f("smooth_intensity", 0f).coerceIn(0f, 1f)
                if (k > 0f) {
                    val blur = boxBlur(px, w, h, max(1, min(w, h) / 100))
                    for (i in px.indices) {
                        // Smooths only where the blur stays close to the pixel, so edges keep.
                        val diff = colorDistance(px[i], blur[i])
                        val edge = exp(-diff * 8f)
                        px[i] = mix(px[i], blur[i], k * edge)
                    }
                }
            }
            AlgorithmKey.FOGGED.key -> {
                val k = s.f("intensity", 0f).coerceIn(0f, 1f) * 0.6f
                perChannel(px) { it + (0.85f - it) * k }
            }
            AlgorithmKey.LEGACY_SKETCH.key -> {
                if (!s.b("use_sketch", true)) return
                val stroke = s.f("stroke_intensity", 1f)
                val color = s.b("color_sketch", false)
                sketch(px, w, h, stroke, color)
            }
            else -> {}
        }
    }

    private inline fun perChannel(px: IntArray, f: (Float) -> Float) {
        for (i in px.indices) px[i] = mapChannels(px[i], f)
    }

    private inline fun mapChannels(c: Int, f: (Float) -> Float): Int {
        val r = to8(f(((c shr 16) and 0xff) / 255f))
        val g = to8(f(((c shr 8) and 0xff) / 255f))
        val b = to8(f((c and 0xff) / 255f))
        return (c and 0xff000000.toInt()) or (r shl 16) or (g shl 8) or b
    }

    private inline fun perPixel(px: IntArray, f: (Float, Float, Float) -> FloatArray) {
        for (i in px.indices) {
            val c = px[i]
            val o = f(((c shr 16) and 0xff) / 255f, ((c shr 8) and 0xff) / 255f, (c and 0xff) / 255f)
            px[i] = (c and 0xff000000.toInt()) or (to8(o[0]) shl 16) or (to8(o[1]) shl 8) or to8(o[2])
        }
    }

    private fun to8(v: Float): Int = (v * 255f + 0.5f).toInt().coerceIn(0, 255)

    private fun scale(c: Int, k: Float): Int = mapChannels(c) { it * k }

    /** a + (b - a) * k per channel, alpha from a. */
    private fun mix(a: Int, b: Int, k: Float): Int {
        fun ch(sh: Int): Int {
            val x = (a shr sh) and 0xff
            val y = (b shr sh) and 0xff
            return (x + (y - x) * k + 0.5f).toInt().coerceIn(0, 255)
        }
        return (a and 0xff000000.toInt()) or (ch(16) shl 16) or (ch(8) shl 8) or ch(0)
    }

    private fun colorDistance(a: Int, b: Int): Float {
        val dr = ((a shr 16) and 0xff) - ((b shr 16) and 0xff)
        val dg = ((a shr 8) and 0xff) - ((b shr 8) and 0xff)
        val db = (a and 0xff) - (b and 0xff)
        return sqrt((dr * dr + dg * dg + db * db).toFloat()) / 441.7f
    }

    private fun hueRotate(px: IntArray, angle: Float) {
        val cosA = cos(angle)
        val sinA = sin(angle)
        // Rotation about the grey axis in RGB space.
        val k = (1f - cosA) / 3f
        val s3 = sqrt(1f / 3f) * sinA
        val m0 = cosA + k
        val m1 = k - s3
        val m2 = k + s3
        perPixel(px) { r, g, b ->
            floatArrayOf(r * m0 + g * m1 + b * m2, r * m2 + g * m0 + b * m1, r * m1 + g * m2 + b * m0)
        }
    }

    /** Separable box blur with the given radius; alpha is kept. */
    private fun boxBlur(src: IntArray, w: Int, h: Int, radius: Int): IntArray {
        val tmp = IntArray(src.size)
        val out = IntArray(src.size)
        pass(src, tmp, w, h, radius, true)
        pass(tmp, out, w, h, radius, false)
        return out
    }

    private fun pass(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
        val len = if (horizontal) w else h
        val lines = if (horizontal) h else w
        for (line in 0 until lines) {
            for (i in 0 until len) {
                var sr = 0; var sg = 0; var sb = 0; var n = 0
                for (j in max(0, i - r)..min(len - 1, i + r)) {
                    val c = if (horizontal) src[line * w + j] else src[j * w + line]
                    sr += (c shr 16) and 0xff; sg += (c shr 8) and 0xff; sb += c and 0xff; n++
                }
                val idx = if (horizontal) line * w + i else i * w + line
                dst[idx] = (src[idx] and 0xff000000.toInt()) or ((sr / n) shl 16) or ((sg / n) shl 8) or (sb / n)
            }
        }
    }

    private fun pixelate(px: IntArray, w: Int, h: Int, block: Int) {
        var by = 0
        while (by < h) {
            var bx = 0
            while (bx < w) {
                var sr = 0; var sg = 0; var sb = 0; var n = 0
                for (y in by until min(h, by + block)) for (x in bx until min(w, bx + block)) {
                    val c = px[y * w + x]
                    sr += (c shr 16) and 0xff; sg += (c shr 8) and 0xff; sb += c and 0xff; n++
                }
                val avg = ((sr / n) shl 16) or ((sg / n) shl 8) or (sb / n)
                for (y in by until min(h, by + block)) for (x in bx until min(w, bx + block)) {
                    px[y * w + x] = (px[y * w + x] and 0xff000000.toInt()) or avg
                }
                bx += block
            }
            by += block
        }
    }

    /**
     * A 512x512 lookup image of 8x8 tiles of 64x64: blue picks the tile, red the column, green the
     * row (the common LUT layout); other sizes are read the same way scaled to their size.
     */
    private fun applyLut(px: IntArray, lut: Bitmap, k: Float) {
        val lw = lut.width
        val lh = lut.height
        val table = IntArray(lw * lh)
        lut.getPixels(table, 0, lw, 0, 0, lw, lh)
        val tileW = lw / 8f
        val tileH = lh / 8f
        for (i in px.indices) {
            val c = px[i]
            val r = (c shr 16) and 0xff
            val g = (c shr 8) and 0xff
            val b = c and 0xff
            val tile = b * 63 / 255
            val tx = (tile % 8) * tileW + r * 63 / 255 * tileW / 64f
            val ty = (tile / 8) * tileH + g * 63 / 255 * tileH / 64f
            val mapped = table[min(lh - 1, ty.toInt()) * lw + min(lw - 1, tx.toInt())]
            px[i] = mix(c, (c and 0xff000000.toInt()) or (mapped and 0xffffff), k)
        }
    }

    private fun sketch(px: IntArray, w: Int, h: Int, stroke: Float, color: Boolean) {
        val grey = FloatArray(px.size) {
            val c = px[it]
            (0.299f * ((c shr 16) and 0xff) + 0.587f * ((c shr 8) and 0xff) + 0.114f * (c and 0xff)) / 255f
        }
        val out = IntArray(px.size)
        for (y in 0 until h) for (x in 0 until w) {
            fun g(xx: Int, yy: Int) = grey[yy.coerceIn(0, h - 1) * w + xx.coerceIn(0, w - 1)]
            val gx = g(x + 1, y - 1) + 2 * g(x + 1, y) + g(x + 1, y + 1) - g(x - 1, y - 1) - 2 * g(x - 1, y) - g(x - 1, y + 1)
            val gy = g(x - 1, y + 1) + 2 * g(x, y + 1) + g(x + 1, y + 1) - g(x - 1, y - 1) - 2 * g(x, y - 1) - g(x + 1, y - 1)
            val edge = (sqrt(gx * gx + gy * gy) * max(stroke, 0.1f)).coerceIn(0f, 1f)
            val c = px[y * w + x]
            out[y * w + x] = if (color) scale(c, 1f - edge * 0.8f + 0.2f) else {
                val v = to8(1f - edge)
                (c and 0xff000000.toInt()) or (v shl 16) or (v shl 8) or v
            }
        }
        System.arraycopy(out, 0, px, 0, px.size)
    }
}
