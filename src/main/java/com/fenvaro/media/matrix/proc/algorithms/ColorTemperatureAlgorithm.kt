/*
 * Temperature slider that sends its value unscaled. Its stored slider value is reset to zero at
 * construction.
 */
package com.fenvaro.media.matrix.proc.algorithms

class ColorTemperatureAlgorithm : SliderAlgorithm(AlgorithmKey.BASE_COLOR_TEMPERATURE) {

    init {
        setValue(0.0f)
    }

    fun setTemperature(temperature: Float) {
        setValue(temperature)
        params.setFloat("temperature", temperature)
    }
}
