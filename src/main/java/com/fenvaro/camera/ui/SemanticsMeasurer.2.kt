package com.fenvaro.camera.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.designInfoProvider

class SemanticsMeasurer(
    private val measurer: Measurer,
) : Function1<SemanticsPropertyReceiver, Unit> {
  override operator fun invoke(
    it: SemanticsPropertyReceiver
  ) {
    // Sets the measurer as this node's design info provider in its semantics.
    it.designInfoProvider = measurer
  }
}
