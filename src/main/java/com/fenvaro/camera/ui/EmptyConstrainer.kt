/*
 * A constraint block that adds nothing, so the element keeps the layout's default placement.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

internal object EmptyConstrainer : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
    }

}
