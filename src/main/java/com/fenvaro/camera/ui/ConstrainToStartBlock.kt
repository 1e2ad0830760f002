/*
 * Constraint block that aligns only a composable's start edge with its parent's start.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

private object ConstrainToStartBlock : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start)
    }
}
