/*
 * Fog effect with one intensity parameter, forwarded unchanged and kept in a private field.
 */
package com.fenvaro.media.matrix.proc.algorithms

/**
 * A fog(spray) effect algorithm.
 */
class FogAlgorithm : Algorithm(AlgorithmKey.FOGGED) {
    private val params = NativeParams(nativeHandle)

    private var intensity = 0.0f
    fun setIntensity(value: Float) {
        intensity = value
        params.setFloat("intensity", value)
    }
}
