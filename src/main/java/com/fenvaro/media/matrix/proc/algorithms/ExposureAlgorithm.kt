/*
 * Exposure slider that passes its value to the native parameter without scaling.
 */
package com.fenvaro.media.matrix.proc.algorithms

class ExposureAlgorithm : SliderAlgorithm(AlgorithmKey.BASE_EXPOSURE) {
    fun setExposure(exposure: Float) {
        setValue(exposure)
        params.setFloat("exposure", exposure)
    }
}
