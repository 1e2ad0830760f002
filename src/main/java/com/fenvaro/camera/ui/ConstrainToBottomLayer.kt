package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ConstrainToBottomLayer(
    private val bottomLayer: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {

    /**
     * Links g() of the constrained item to bottomLayer.e(), which uses the reference captured at
     * construction.
     */
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(bottomLayer.bottom)
    }
}
