/*
 * Lens blur effect with float intensity, lens radius and gradient radius, plus a touch point given
 * as two floats.
 */
package com.fenvaro.media.matrix.proc.algorithms

class LensBlurAlgorithm : Algorithm(AlgorithmKey.LENS_BLUR) {
    private val params = NativeParams(nativeHandle)

    private var intensity = 0.0f
    fun setIntensity(value: Float) {
        intensity = value
        params.setFloat("intensity", value)
    }

    private var lensRadius = 0.0f
    fun setLensRadius(value: Float) {
        lensRadius = value
        params.setFloat("lens_radius", value)
    }

    private var gradientRadius = 0f
    fun setGradientRadius(value: Float) {
        gradientRadius = value
        params.setFloat("gradient_radius", value)
    }

    /**
     * The two coordinates are written as separate parameters, x first, and no field keeps them.
     */
    fun setTouch(x: Float, y: Float) {
        params.setFloat("touch_x", x)
        params.setFloat("touch_y", y)
    }

}
