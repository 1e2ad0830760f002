/*
 * Mosaic slider that sends its value unchanged as mosaicType.
 */
package com.fenvaro.media.matrix.proc.algorithms

class MosaicAlgorithm : SliderAlgorithm(AlgorithmKey.BASE_MOSAIC) {
    fun setMosaic(value: Float) {
        setValue(value)
        params.setFloat("mosaicType", value)
    }
}
