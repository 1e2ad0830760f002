/*
 * Callback that reports BottomState.Main to the listener given at construction.
 */
package com.fenvaro.camera.ui

private class SwitchToMainBottomState(
    private val onBottomStateChanged: (BottomState) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onBottomStateChanged(BottomState.Main)
    }
}
