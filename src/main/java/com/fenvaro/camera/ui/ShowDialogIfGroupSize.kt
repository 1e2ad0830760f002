/*
 * Callback that sets showDialog to true when its constructor flag is true; it never resets it to
 * false.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.MutableState

private class ShowDialogIfGroupSize(
    private val groupSizeState: Boolean,
    private val showDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        if (groupSizeState)
            showDialog.value = true
    }
}
