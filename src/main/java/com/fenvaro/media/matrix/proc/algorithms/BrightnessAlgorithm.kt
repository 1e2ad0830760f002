/*
 * Brightness slider that stores the raw value but sends one fifth of it, so 1.0 becomes 0.2.
 */
package com.fenvaro.media.matrix.proc.algorithms

class BrightnessAlgorithm : SliderAlgorithm(AlgorithmKey.BASE_BRIGHTNESS) {
    fun setBrightness(brightness: Float) {
        setValue(brightness)
        params.setFloat("brightness", brightness * 0.2f)
    }
}
