/*
 * Wraps a dismiss listener as a function object that only forwards the call.
 */
package com.fenvaro.camera.ui

private class DismissAction(
    private val onDismissListener: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onDismissListener()
    }
}
