package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.v_2

/**
 * Constraint linking an anchor of the element to an anchor of the parent.
 */
internal object ConstrainToParent : (androidx.constraintlayout.compose.e_2) -> Unit {
    /**
     * Captures nothing, so one object serves every element constrained this way.
     */
    override fun invoke(constrainAs: androidx.constraintlayout.compose.e_2) {
        v_2.a_2.a(
            constrainAs.g(),
            constrainAs.j().a(),
            0.0f,
            0.0f,
            6,
            null,
        )
    }
}
