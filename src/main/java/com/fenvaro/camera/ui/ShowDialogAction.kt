/*
 * Click action that sets the shared showDialog state to true, so composables reading that state
 * recompose.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.MutableState

internal class ShowDialogAction(
    private val showDialog: MutableState<Boolean>,
) : Function0<Unit> {
  override operator fun invoke() {
    showDialog.value = true
  }
}
