package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.y_2

/**
 * Semantics block that hands the layout's [y_2] to the semantics receiver.
 */
class ConstraintSemanticsLambda(
    private val measurer: y_2,
) : (androidx.compose.ui.semantics.y_2) -> Unit {

    /**
     * Forwards the receiver with the measurer captured at construction, so every semantics pass
     * sees the same instance.
     */
    override fun invoke(semantics: androidx.compose.ui.semantics.y_2) {
        androidx.constraintlayout.compose.a0_2.a(semantics, measurer)
    }
}
