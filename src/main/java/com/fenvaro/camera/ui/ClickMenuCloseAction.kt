/*
 * Action that closes a menu by setting its shown state to false.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.MutableState

private class ClickMenuCloseAction(private val clickMenuState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        clickMenuState.value = false
    }
}
