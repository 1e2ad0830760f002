/*
 * An (IntOffset, IntOffset) callback that ignores both offsets entirely.
 */
package com.fenvaro.camera.ui

import androidx.compose.ui.unit.IntOffset

private object EmptyOffsetAction : Function2<IntOffset, IntOffset, Unit> {
    override fun invoke(p1: IntOffset, p2: IntOffset) {
    }
}
