/*
 * A shared BottomState callback that ignores its argument and does nothing.
 */
package com.fenvaro.camera.ui

private object BottomStateNoOpCallback : (BottomState) -> Unit {
    override fun invoke(it: BottomState) {}
}
