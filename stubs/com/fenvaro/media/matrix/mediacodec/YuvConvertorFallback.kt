// Stand-in for the native yuv-convertor library: converts RGBA frames to I420 or NV12 on the CPU
// (BT.601) where the library is not present.
package com.fenvaro.media.matrix.mediacodec

internal class YuvConvertorFallback(private val width: Int, private val height: Int) {

    fun toI420(rgba: ByteArray): ByteArray = convert(rgba, interleaved = false)

    fun toNV12(rgba: ByteArray): ByteArray = convert(rgba, interleaved = true)

    private fun convert(rgba: ByteArray, interleaved: Boolean): ByteArray {
        val frame = width * height
        val out = ByteArray(frame * 3 / 2)
        val chromaWidth = width / 2
        for (y in 0 until height) {
            for (x in 0 until width) {
                val p = (y * width + x) * 4
                if (p + 2 >= rgba.size) continue
                val r = rgba[p].toInt() and 0xFF
                val g = rgba[p + 1].toInt() and 0xFF
                val b = rgba[p + 2].toInt() and 0xFF
                out[y * width + x] = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).coerceIn(0, 255).toByte()
                if (y % 2 == 0 && x % 2 == 0) {
                    val u = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).coerceIn(0, 255).toByte()
                    val v = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).coerceIn(0, 255).toByte()
                    val c = (y / 2) * chromaWidth + x / 2
                    if (interleaved) {
                        out[frame + c * 2] = u
                        out[frame + c * 2 + 1] = v
                    } else {
                        out[frame + c] = u
                        out[frame + frame / 4 + c] = v
                    }
                }
            }
        }
        return out
    }
}
