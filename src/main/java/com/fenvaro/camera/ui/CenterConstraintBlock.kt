/*
 * Links only the child's top edge to the parent's top, and no other edge is constrained.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

class CenterConstraintBlock : Function1<ConstrainScope, Unit> {
    override fun invoke(it: ConstrainScope) {
        it.top.linkTo(it.parent.top)
    }
}
