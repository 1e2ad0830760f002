/*
 * Grain noise effect with amount and size parameters, each forwarded unchanged and kept in a
 * private field.
 */
package com.fenvaro.media.matrix.proc.algorithms

class NoiseAlgorithm : Algorithm(AlgorithmKey.BASE_NOISE) {
    private val params = NativeParams(nativeHandle)

    private var grainAmount = 0.0f
    fun setGrainAmount(value: Float) {
        grainAmount = value
        params.setFloat("grain_amount", value)
    }

    private var grainSize: Float = 0.0f
    fun setGrainSize(value: Float) {
        grainSize = value
        params.setFloat("grain_size", value)
    }
}
