/*
 * Constraint block that links only the element's top edge to the parent's top edge.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

object ConstrainBottomAligned : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
    }
}
