/*
 * A shared Boolean callback that ignores its argument and does nothing.
 */
package com.fenvaro.camera.ui

private object BooleanNoOpCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
