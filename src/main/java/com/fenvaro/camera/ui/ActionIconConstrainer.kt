/*
 * Pins an element's end and bottom edges to a reference's, so it sits over that reference's
 * bottom-end corner.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ActionIconConstrainer(private val icon: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.end.linkTo(icon.end)
        constrainAs.bottom.linkTo(icon.bottom)
    }

}
