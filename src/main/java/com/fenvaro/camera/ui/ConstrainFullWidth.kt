/*
 * Constraint block that links start and end to the parent, then centers the element in the parent
 * on both axes.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

object ConstrainFullWidth : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.run {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            centerTo(parent)
        }
    }
}
