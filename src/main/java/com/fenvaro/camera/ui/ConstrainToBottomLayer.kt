package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ConstrainToBottomLayer(
    private val bottomLayer: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {

    /**
     * Links the top of the constrained item to bottomLayer's bottom, using the reference captured
     * at construction.
     */
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(bottomLayer.bottom)
    }
}
