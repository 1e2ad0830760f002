package com.fenvaro.camera.ui

internal class DismissAction(
    private val onDismissListener: () -> Unit,
) : Function0<Unit> {
  /**
   * Forwards the call to onDismissListener with nothing added.
   */
  override operator fun invoke() {
    onDismissListener()
  }
}
