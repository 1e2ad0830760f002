/*
 * A callback that returns tab label state to rest: clicked page -1 and no scroll, which makes the
 * "none" label bold.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.MutableState

private class ResetTabState(
    private val tempClickPage: MutableState<Int>,
    private val scrollState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        tempClickPage.value = -1
        scrollState.value = false
    }
}
