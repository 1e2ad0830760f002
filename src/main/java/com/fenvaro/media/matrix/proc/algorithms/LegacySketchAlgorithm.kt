/*
 * Legacy sketch effect with two boolean switches and a stroke intensity, each forwarded to the
 * native parameters when it is set.
 */
package com.fenvaro.media.matrix.proc.algorithms

class LegacySketchAlgorithm : Algorithm(AlgorithmKey.LEGACY_SKETCH) {
    private var colorSketch = false
    private var strokeIntensity: Float = 0f
    /**
     * This default of true is never sent to the native side; only setUseSketch writes use_sketch.
     */
    private var useSketch: Boolean = true

    private val params = NativeParams(nativeHandle)
    fun setColorSketch(value: Boolean) {
        colorSketch = value
        params.setBool("color_sketch", value)
    }

    fun setStrokeIntensity(value: Float) {
        strokeIntensity = value
        params.setFloat("stroke_intensity", value)
    }

    fun setUseSketch(value: Boolean) {
        useSketch = value
        params.setBool("use_sketch", value)
    }
}
