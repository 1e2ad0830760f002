package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.v_2

/**
 * Second instance of the [ConstrainToParent] constraint.
 */
internal object ConstrainToParentCopy : (androidx.constraintlayout.compose.e_2) -> Unit {
    /**
     * Same call as ConstrainToParent. A change to one is not applied to the other.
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
