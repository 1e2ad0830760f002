/*
 * Maps one slider to two parameters: positive values lower highlights and negative values raise
 * shadows.
 */
package com.fenvaro.media.matrix.proc.algorithms

import kotlin.math.abs

class ShadowsAlgorithm : SliderAlgorithm(AlgorithmKey.BASE_SHADOWS) {
    fun setShadowsHighlights(intensity: Float) {
        setValue(intensity)
        // For example, 2 gives highlights 0.6 and shadows 0, while -2 gives highlights 1 and
        // shadows 0.4.
        val v_fwd = 0.2f * intensity
        val h = if (v_fwd > 0.0f) 1.0f - v_fwd else 1.0f
        val s = if (v_fwd < 0.0f) abs(v_fwd) else 0.0f
        params.setFloat("highlights", h)
        params.setFloat("shadows", s)
    }
}
