/*
 * Pins the element's top edge to its parent's top edge, just like ConstrainToParent.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

/**
 * Second instance of the [ConstrainToParent] constraint.
 */
internal object ConstrainToParentCopy : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
    }
}
