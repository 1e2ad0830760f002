/*
 * Hue slider that writes through its own NativeParams instance instead of the inherited params.
 */
package com.fenvaro.media.matrix.proc.algorithms

class HueAlgorithm : SliderAlgorithm(AlgorithmKey.BASE_HUE) {
    private val params2 = NativeParams(nativeHandle)
    fun setHue(hue: Float) {
        setValue(hue)
        params2.setFloat("hueAdjust", hue)
    }
}
