package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.f_2

/**
 * Constraint relative to the parent, the sticker button and the shutter button.
 */
internal class StickerShutterConstraint(
    private val stickerBtn: f_2,
    private val shutterBtn: f_2,
) : (androidx.constraintlayout.compose.e_2) -> Unit {

    /**
     * The parent-and-sticker link is applied first, then the shutter link. Both use refs fixed at
     * construction.
     */
    override fun invoke(constrainAs: androidx.constraintlayout.compose.e_2) {
        androidx.constraintlayout.compose.e_2.p(
            constrainAs,
            constrainAs.j().d(),
            stickerBtn.d(),
            0.0f,
            0.0f,
            0.0f,
            0.0f,
            0.0f,
            124,
            null,
        )

        androidx.constraintlayout.compose.e_2.f(constrainAs, shutterBtn, 0.0f, 2, null)
    }
}
