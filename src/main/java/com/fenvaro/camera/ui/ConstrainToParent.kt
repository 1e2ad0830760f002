package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

/**
 * Constraint linking an anchor of the element to an anchor of the parent.
 */
internal object ConstrainToParent : (ConstrainScope) -> Unit {
    /**
     * Captures nothing, so one object serves every element constrained this way.
     */
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
    }
}
