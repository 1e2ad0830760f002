package com.fenvaro.camera.ui

import androidx.compose.animation.core.b1
import androidx.compose.animation.core.t1_2
import androidx.compose.animation.core.w0_2
import androidx.compose.runtime.Composer

/**
 * Animation spec for the size values of the bottom bar's transition.
 */
object SizeSpecFactory :
    (b1.b_2<BottomState>, Composer, Int) -> w0_2<s0.h_2> {

    override fun invoke(
        transition: b1.b_2<BottomState>,
        composer: Composer,
        changed: Int,
    ): w0_2<s0.h_2> {
        // The start and end group calls must stay paired around the spec. The spec ignores
        // transition and changed, so every state change gets the same spec.
        composer.startReplaceableGroup(252674177)
        val spec = androidx.compose.animation.core.j_2.i(
            0.0f,
            0.0f,
            s0.h_2.e(t1_2.a(s0.h_2.r)),
            3,
            null,
        )
        composer.endReplaceableGroup()
        return spec
    }
}
