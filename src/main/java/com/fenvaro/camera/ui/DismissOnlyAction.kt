/*
 * Click action that only forwards each invocation to the dismiss listener.
 */
package com.fenvaro.camera.ui

internal class DismissOnlyAction(
    private val onDismissListener: () -> Unit,
) : Function0<Unit> {
  override operator fun invoke() {
    onDismissListener.invoke()
  }
}
