package com.fenvaro.camera.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer

class MeasurerSemantics(
    private val measurer: Measurer
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // Passes the semantics receiver and measurer together to the constraintlayout call;
        // nothing else is set.
        androidx.constraintlayout.compose.a0_2.a(semantics, measurer)
    }
}
