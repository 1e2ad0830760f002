/*
 * Drag handler that ignores both the pointer change and the drag amount.
 */
package com.fenvaro.camera.ui

import androidx.compose.ui.input.pointer.PointerInputChange

private object PointerDragNoOp : (PointerInputChange, Float) -> Unit {
    override fun invoke(pointerInputChange: PointerInputChange, dragAmount: Float) {}
}
