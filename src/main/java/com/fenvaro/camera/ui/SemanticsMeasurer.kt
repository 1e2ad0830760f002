package com.fenvaro.camera.ui

import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.DesignInfoProvider

/** Semantics key under which a constraint layout publishes its design info to tooling. */
internal val DesignInfoKey = SemanticsPropertyKey<DesignInfoProvider>("DesignInfoProvider")

/**
 * Keeps only the measurer and passes that same instance along on every call.
 */
class SemanticsMeasurer(private val measurer: DesignInfoProvider) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics[DesignInfoKey] = measurer
    }
}
