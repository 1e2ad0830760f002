/*
 * Constraint lambda that centers the element on its parent on both axes.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

class AnchorToSelfConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.centerTo(constrainAs.parent)
    }
}
