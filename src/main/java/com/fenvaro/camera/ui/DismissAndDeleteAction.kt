/*
 * Click action that calls the dismiss listener first and then the delete callback, each time it is
 * invoked.
 */
package com.fenvaro.camera.ui

internal class DismissAndDeleteAction(
    private val onDismissListener: () -> Unit,
    private val onDeleteAdornClicked: () -> Unit,
) : Function0<Unit> {
  override operator fun invoke() {
    onDismissListener()
    onDeleteAdornClicked()
  }
}
