/*
 * Contrast slider that sends the value plus one, so 0 becomes 1.0.
 */
package com.fenvaro.media.matrix.proc.algorithms

class ContrastAlgorithm : SliderAlgorithm(AlgorithmKey.BASE_CONTRAST) {
    fun setContrast(contrast: Float) {
        setValue(contrast)
        params.setFloat("contrast", contrast + 1.0f)
    }
}
