/*
 * A shared Offset callback that ignores its argument and does nothing.
 */
package com.fenvaro.camera.ui

import androidx.compose.ui.geometry.Offset

private object LongNoOpCallback : (Offset) -> Unit {
    override fun invoke(it: Offset) {}
}
