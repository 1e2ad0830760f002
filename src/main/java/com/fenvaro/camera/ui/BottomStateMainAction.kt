/*
 * Action that requests BottomState.Main, skipping the callback when the captured state is already
 * Main.
 */
package com.fenvaro.camera.ui

internal class BottomStateMainAction(
    private val bottomState: BottomState,
    private val onBottomStateChanged: (BottomState) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (bottomState != BottomState.Main) {
            onBottomStateChanged(BottomState.Main)
        }
    }
}
