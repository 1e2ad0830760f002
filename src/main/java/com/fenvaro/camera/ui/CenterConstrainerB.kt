/*
 * A file-private block that centres an element in its parent, visible only within this file.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

private object CenterConstrainerB : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.centerTo(constrainAs.parent)
    }
}
