/*
 * Dark corner effect with radius and strength parameters, each forwarded unchanged and mirrored in
 * a private field.
 */
package com.fenvaro.media.matrix.proc.algorithms

class DarkCornerAlgorithm : Algorithm(AlgorithmKey.BASE_DARK_CORNER) {
    private val params = NativeParams(nativeHandle)

    private var radius = 0.0f
    public fun setRadius(value: Float) {
        radius = value
        params.setFloat("radius", value)
    }

    private var strength = 0.0f
    public fun setStrength(value: Float) {
        strength = value
        params.setFloat("strength", value)
    }
}
