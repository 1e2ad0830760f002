package com.fenvaro.camera.ui

import androidx.compose.animation.core.b1
import androidx.compose.animation.core.w0_2
import androidx.compose.runtime.Composer

/**
 * Animation spec for the float values of the bottom bar's transition.
 */
object FloatSpecFactory :
    (b1.b_2<BottomState>, Composer, Int) -> w0_2<Float> {

    override fun invoke(
        transition: b1.b_2<BottomState>,
        composer: Composer,
        changed: Int,
    ): w0_2<Float> {
        // Same group pairing as SizeSpecFactory. The spec does not depend on the transition's
        // states, so all float values animate alike.
        composer.startReplaceableGroup(-87748792)
        val spec = androidx.compose.animation.core.j_2.i(
            0.0f,
            0.0f,
            null,
            7,
            null,
        )
        composer.endReplaceableGroup()
        return spec
    }
}
