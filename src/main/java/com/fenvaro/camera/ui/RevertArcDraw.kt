/*
 * Draws one arc of a segmented ring into a DrawScope and serves as a draw callback. Angles, canvas
 * size and animation values arrive through Ref and State holders that are read on every call, so
 * updates made after construction appear on the next draw. While revertState is true, only the arc
 * whose index is the last position of recordGroupValue takes the animated revertAlpha.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import kotlin.jvm.internal.Ref

internal class RevertArcDraw(
    private val revertStartAngle: Ref.FloatRef,
    private val sweepAngle: Ref.FloatRef,
    private val color: Color,
    private val revertState: MutableState<Boolean>,
    private val index: Int,
    private val recordGroupValue: MutableState<ArrayList<Float>>,
    private val revertAlpha: Ref.ObjectRef<State<Float>>,
    private val strokeWidth: Int,
    private val animatedReverse: Ref.ObjectRef<State<Float>>,
    private val defaultCanvasSize: Ref.FloatRef,
    private val stroke: Stroke
) : (DrawScope) -> Unit {
    override fun invoke(p1: DrawScope) {
        // drawArc measures 0 degrees at three o'clock, going clockwise; adding 270 makes a start
        // angle of 0 begin at twelve o'clock.
        val reverseStartAngle = revertStartAngle.element + 270f
        val reverseSweepAngle = sweepAngle.element
        val reverseAlpha = if (revertState.value && index == recordGroupValue.value.size - 1) revertAlpha.element.value else 1.0f
        // With stroke width s and animatedReverse v, each side is inset by s*v/2, and
        // defaultCanvasSize is read as dp and converted to pixels. For s=10 and v=1, topLeft is
        // (5, 5) and the size is canvasPx-10. For v=1.5, topLeft is (7.5, 7.5) and the size is
        // canvasPx-15, so the arc's bounds shrink as v grows.
        p1.drawArc(
            color = color.copy(alpha = reverseAlpha),
            startAngle = reverseStartAngle,
            sweepAngle = reverseSweepAngle,
            useCenter = false,
            topLeft = Offset(
                (strokeWidth + strokeWidth * (animatedReverse.element.value - 1)) / 2,
                strokeWidth + strokeWidth * (animatedReverse.element.value - 1) / 2 - strokeWidth / 2f
            ),
            size = Size(
                (with(p1) { Dp(defaultCanvasSize.element).toPx() } - strokeWidth - strokeWidth * (animatedReverse.element.value - 1)),
                (with(p1) { Dp(defaultCanvasSize.element).toPx() } - strokeWidth - strokeWidth * (animatedReverse.element.value - 1))
            ),
            style = stroke
        )
    }
}
