/*
 * Sets the DesignInfoKey semantics property to the given provider, so anything reading this node's
 * semantics finds it there.
 */
package com.fenvaro.camera.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.DesignInfoProvider

class ConstraintSemanticsBlock(private val measurer: DesignInfoProvider) :
    Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(it: SemanticsPropertyReceiver) {
        it[DesignInfoKey] = measurer
    }
}
