/*
 * A semantics block that stores a DesignInfoProvider under DesignInfoKey on the node, so the
 * layout's design info is readable there.
 */
package com.fenvaro.camera.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.DesignInfoProvider

class MeasurerSemantics(private val measurer: DesignInfoProvider) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics[DesignInfoKey] = measurer
    }
}
