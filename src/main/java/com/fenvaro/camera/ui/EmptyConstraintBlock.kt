/*
 * A ConstrainScope block that sets no constraints and does nothing.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

private object EmptyConstraintBlock : Function1<ConstrainScope, Unit> {
    override fun invoke(p1: ConstrainScope) {
    }
}
