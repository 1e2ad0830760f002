package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.v_2

/**
 * Holds no state, so one instance can be shared between constraint declarations.
 */
class CenterConstraintBlock : Function1<ConstrainScope, Unit> {
    override fun invoke(it: ConstrainScope) {
        v_2.a_2.a(
            it.g(),
            it.j().a(),
            0.0f,
            0.0f,
            6,
            null
        )
    }
}
