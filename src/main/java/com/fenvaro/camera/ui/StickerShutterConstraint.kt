package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Constraint relative to the parent, the sticker button and the shutter button.
 */
internal class StickerShutterConstraint(
    private val stickerBtn: ConstrainedLayoutReference,
    private val shutterBtn: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {

    /**
     * The parent-and-sticker link is applied first, then the shutter link. Both use refs fixed at
     * construction.
     */
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.linkTo(constrainAs.parent.start, stickerBtn.start)
        constrainAs.centerVerticallyTo(shutterBtn)
    }
}
