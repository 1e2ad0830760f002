/*
 * Sharpness slider that passes its value unscaled to the sharpness parameter.
 */
package com.fenvaro.media.matrix.proc.algorithms

class SharpnessAlgorithm : SliderAlgorithm(AlgorithmKey.BASE_SHARPNESS) {
    fun setSharpness(sharpness: Float) {
        setValue(sharpness)
        params.setFloat("sharpness", sharpness)
    }
}
