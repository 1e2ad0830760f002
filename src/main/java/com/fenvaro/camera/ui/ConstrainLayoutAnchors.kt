/*
 * Constraint block that pins a composable to its parent's start edge and vertical center.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

object ConstrainLayoutAnchors : (ConstrainScope) -> Unit {
    override fun invoke(ref: ConstrainScope) {
        ref.start.linkTo(ref.parent.start)
        ref.centerVerticallyTo(ref.parent)
    }
}
