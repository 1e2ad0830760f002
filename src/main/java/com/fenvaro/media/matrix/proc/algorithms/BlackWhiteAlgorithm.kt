/*
 * Black-and-white slider that sends its value unscaled as intensity.
 */
package com.fenvaro.media.matrix.proc.algorithms

class BlackWhiteAlgorithm : SliderAlgorithm(AlgorithmKey.BASE_BLACK_WHITE) {
    fun setIntensity(intensity: Float) {
        setValue(intensity)
        params.setFloat("intensity", intensity)
    }
}
