/*
 * A shared Int callback that ignores its argument and does nothing.
 */
package com.fenvaro.camera.ui

private object IntNoOpCallback : (Int) -> Unit {
    override fun invoke(it: Int) {}
}
