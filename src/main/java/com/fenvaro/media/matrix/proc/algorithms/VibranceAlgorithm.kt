/*
 * Vibrance slider; adding 0.0f leaves the value unchanged before it is sent.
 */
package com.fenvaro.media.matrix.proc.algorithms

class VibranceAlgorithm : SliderAlgorithm(AlgorithmKey.BASE_VIBRANCE) {
    fun setVibrance(vibrance: Float) {
        setValue(vibrance)
        params.setFloat("vibrance", vibrance + 0.0f)
    }
}
