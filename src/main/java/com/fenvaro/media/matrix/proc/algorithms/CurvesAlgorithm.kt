/*
 * Sends per-channel tone curves to the native algorithm as 256-byte tables, one each for red,
 * green and blue.
 */
package com.fenvaro.media.matrix.proc.algorithms

class CurvesAlgorithm : Algorithm(AlgorithmKey.BASE_CURVES) {
    private val params: NativeParams = NativeParams(nativeHandle)
    /**
     * A non-null array needs at least 256 entries, or indexing throws. Each entry keeps only its
     * low eight bits, so 255 becomes byte -1 and 256 becomes 0. A null array sends null for that
     * channel.
     */
    fun setCurves(r: IntArray?, g: IntArray?, b: IntArray?) {
        if (r != null) {
            params.setBytes("red_gradient", ByteArray(256) { r[it].toByte() })
        } else {
            params.setBytes("red_gradient", null)
        }
        if (g != null) {
            params.setBytes("green_gradient", ByteArray(256) { g[it].toByte() })
        } else {
            params.setBytes("green_gradient", null)
        }
        if (b != null) {
            params.setBytes("blue_gradient", ByteArray(256) { b[it].toByte() })
        } else {
            params.setBytes("blue_gradient", null)
        }
    }
}
