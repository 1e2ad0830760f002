package com.fenvaro.camera.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.a0_2

/**
 * Holds only the Measurer and passes that same instance on every call.
 */
class ConstraintSemanticsBlock(private val measurer: Measurer) :
    Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(it: SemanticsPropertyReceiver) {
        a0_2.a(it, this@ConstraintSemanticsBlock.measurer)
    }
}
