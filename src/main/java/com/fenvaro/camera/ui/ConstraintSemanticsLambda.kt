package com.fenvaro.camera.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.DesignInfoProvider

/**
 * Semantics block that hands the layout's measurer to the semantics receiver.
 */
class ConstraintSemanticsLambda(
    private val measurer: DesignInfoProvider,
) : (SemanticsPropertyReceiver) -> Unit {

    /**
     * Forwards the receiver with the measurer captured at construction, so every semantics pass
     * sees the same instance.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics[DesignInfoKey] = measurer
    }
}
