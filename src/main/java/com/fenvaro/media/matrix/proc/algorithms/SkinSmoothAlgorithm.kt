/*
 * Skin smoothing effect with one intensity parameter, forwarded unchanged and mirrored in a
 * private field.
 */
package com.fenvaro.media.matrix.proc.algorithms

class SkinSmoothAlgorithm : Algorithm(AlgorithmKey.SKIN_SMOOTH) {
    private var smoothIntensity = 0.0f
    private val params = NativeParams(nativeHandle)

    fun setSmoothIntensity(value: Float) {
        smoothIntensity = value
        params.setFloat("smooth_intensity", value)
    }
}
