/*
 * A dismiss callback that resets the beauty levels before calling the listener, so the listener
 * sees the reset levels.
 */
package com.fenvaro.camera.ui

import com.fenvaro.camera.adorn.viewmodel.BeautyParamsViewModel

private class BeautyDismissAction(
    private val beautyVM: BeautyParamsViewModel,
    private val onDismissListener: () -> Unit
) : () -> Unit {
    override fun invoke() {
        beautyVM.resetLevels()
        onDismissListener()
    }
}
