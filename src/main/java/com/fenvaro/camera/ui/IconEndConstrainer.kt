/*
 * A block that pins only the element's top to the parent's top and leaves its horizontal placement
 * unconstrained.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

private object IconEndConstrainer : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
    }
}
