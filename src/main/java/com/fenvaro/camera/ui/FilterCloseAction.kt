/*
 * Action that hides the filter by setting its shown state to false.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.MutableState

private class FilterCloseAction(private val filterState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        filterState.value = false
    }
}
