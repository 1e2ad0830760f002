package com.fenvaro.camera.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.a0_2

/**
 * Keeps only the measurer and passes that same instance along on every call.
 */
class SemanticsMeasurer(private val measurer: Measurer) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        a0_2.a(semantics, measurer)
    }
}
