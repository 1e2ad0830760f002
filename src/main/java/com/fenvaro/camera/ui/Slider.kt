/*
 * Draws a custom slider on one Canvas and reads input three ways: taps, drags and accessibility
 * set-progress all go through one handler that clamps a fraction to 0..1, reports it, and reports
 * the thumb centre in dp. During a drag the position comes from a pointer listener that records
 * the finger's x. BeautySlider only renames the position callback.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Thumb radius; the track is inset by this much at both ends so the thumb stays inside the canvas.
 */
private val ThumbRadius = 8.dp
private val TrackHeight = 2.dp
private val SliderHeight = 32.dp

/**
 * A slider over 0..1 in [color], with a tick at [defaultValue]. Each change of the thumb reports
 * its x offset and its fraction through [onThumbMove], so a label can follow it.
 */
@Composable
fun Slider(
    modifier: Modifier = Modifier,
    value: Float,
    onValueChange: (Float) -> Unit,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    color: Color,
    defaultValue: Float,
    onThumbMove: (Dp, Float) -> Unit
) {
    val colors = SliderDefaults.colors(thumbColor = color, activeTrackColor = color)
    val thumbColor = colors.thumbColor(true).value
    val activeTrack = colors.trackColor(true, true).value
    val inactiveTrack = colors.trackColor(true, false).value
    val tickColor = colors.tickColor(true, false).value
    val density = LocalDensity.current
    // Zero until the first size change arrives.
    var widthPx by remember { mutableFloatStateOf(0f) }
    val thumbPx = with(density) { ThumbRadius.toPx() }
    // Track length in px, at least 1 so the fraction divisions never divide by zero. Example:
    // width 300px, thumb 16px (8dp at density 2) gives 268px; the thumb centre runs from 16 to
    // 284.
    val trackPx = (widthPx - 2 * thumbPx).coerceAtLeast(1f)
    // Held as updated state so semantics and drawing read the latest clamped value.
    val current = rememberUpdatedState(value.coerceIn(0f, 1f))
    // Example with those numbers: fraction 0.5 gives 16 + 134 = 150px, reported as 75dp.
    val onChange = rememberUpdatedState<(Float) -> Unit> { fraction ->
        val clamped = fraction.coerceIn(0f, 1f)
        onValueChange(clamped)
        onThumbMove(with(density) { (thumbPx + clamped * trackPx).toDp() }, clamped)
    }
    // The thumb follows the finger: each drag step puts it under the pointer's last position.
    var pointerX by remember { mutableFloatStateOf(0f) }
    // Rebuilt when trackPx changes because its lambda divides by it; the lambda computes the
    // fraction from the recorded pointerX.
    val dragState = remember(trackPx) {
        SliderDraggableState { onChange.value((pointerX - thumbPx) / trackPx) }
    }
    Canvas(
        modifier
            .fillMaxWidth()
            .height(SliderHeight)
            .onSizeChanged { widthPx = it.width.toFloat() }
            .semantics {
                progressBarRangeInfo = ProgressBarRangeInfo(current.value, 0f..1f)
                setProgress { target ->
                    onChange.value(target)
                    // Returning true marks the accessibility action as handled.
                    true
                }
            }
            .pointerInput(trackPx) {
                // A tap at x = 300 gives (300 - 16) / 268, above 1, which onChange clamps to 1.
                detectTapGestures { offset -> onChange.value((offset.x - thumbPx) / trackPx) }
            }
            .pointerInput(Unit) {
                awaitPointerEventScope {
                    while (true) {
                        // The Initial pass sees each event before the draggable's handling, so
                        // pointerX is current when a drag step runs; the loop ends only when this
                        // input block is cancelled.
                        pointerX = awaitPointerEvent(PointerEventPass.Initial).changes.first().position.x
                    }
                }
            }
            .draggable(dragState, Orientation.Horizontal, interactionSource = interactionSource)
    ) {
        val y = size.height / 2
        val thumbX = thumbPx + current.value * trackPx
        drawLine(inactiveTrack, Offset(thumbPx, y), Offset(thumbPx + trackPx, y), TrackHeight.toPx(), StrokeCap.Round)
        drawLine(activeTrack, Offset(thumbPx, y), Offset(thumbX, y), TrackHeight.toPx(), StrokeCap.Round)
        // The tick marks defaultValue, with a radius 1.5 times the track height.
        drawCircle(tickColor, TrackHeight.toPx() * 1.5f, Offset(thumbPx + defaultValue.coerceIn(0f, 1f) * trackPx, y))
        drawCircle(thumbColor, thumbPx, Offset(thumbX, y))
    }
}

/** The beauty panel's level slider. */
@Composable
fun BeautySlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    color: Color,
    defaultValue: Float,
    onPositionChange: (Dp, Float) -> Unit
) {
    // onPositionChange becomes Slider's onThumbMove.
    Slider(modifier, value, onValueChange, interactionSource, color, defaultValue, onPositionChange)
}
