/*
 * Links the element's start, end and top edges to the parent. It is centered horizontally and sits
 * at the parent's top, with its bottom free.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

class CenterConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.end.linkTo(constrainAs.parent.end)
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.start.linkTo(constrainAs.parent.start)
    }
}
