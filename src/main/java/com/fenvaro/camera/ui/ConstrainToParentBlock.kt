/*
 * Constraint block that pins a composable to its parent's bottom and both horizontal edges,
 * centering it horizontally.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

private object ConstrainToParentBlock : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            end.linkTo(parent.end)
            start.linkTo(parent.start)
            bottom.linkTo(parent.bottom)
        }
    }
}
