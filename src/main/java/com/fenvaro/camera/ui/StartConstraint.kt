/*
 * Constraint lambda that links only the element's start edge to the parent's start.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

class StartConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start)
    }
}
