/*
 * Constraint block that spans the element across the parent's width and pins its bottom edge to
 * the parent's bottom.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

object ConstrainBottomFill : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.run {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(parent.bottom)
        }
    }
}
