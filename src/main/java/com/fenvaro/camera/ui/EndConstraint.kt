/*
 * Constraint lambda that links only the element's end edge to the parent's end.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

class EndConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
