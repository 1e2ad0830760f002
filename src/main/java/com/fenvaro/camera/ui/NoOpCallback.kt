/*
 * A no-argument callback object whose invoke does nothing.
 */
package com.fenvaro.camera.ui

private object NoOpCallback : Function0<Unit> {
    override fun invoke() {}
}
