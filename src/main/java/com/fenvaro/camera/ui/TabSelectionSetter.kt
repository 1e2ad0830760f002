/*
 * Writes any given index into tabsState with no range check or shutter-mode update, unlike
 * TabClickAction.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.MutableState

class TabSelectionSetter(private val tabsState: MutableState<Int>) : Function1<Int, Unit> {
    override fun invoke(it: Int) {
        tabsState.value = it
    }
}
