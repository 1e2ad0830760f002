/*
 * Saturation slider that adds one before sending, so 0 becomes 1.0.
 */
package com.fenvaro.media.matrix.proc.algorithms

class SaturationAlgorithm : SliderAlgorithm(AlgorithmKey.BASE_SATURATION) {
    fun setSaturation(saturation: Float) {
        setValue(saturation)
        params.setFloat("saturation", saturation + 1.0f)
    }
}
