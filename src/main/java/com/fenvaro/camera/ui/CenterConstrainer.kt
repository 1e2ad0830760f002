/*
 * A stateless block that centres an element in its parent, with one shared object serving every
 * caller.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

internal object CenterConstrainer : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.centerTo(constrainAs.parent)
    }

}
