/*
 * Draws a white rounded-square outline at a focus point and scales it briefly when a new focus
 * indicator arrives. FocusUi reads the indicator from the focus state and keeps a remembered scale
 * factor. An effect keyed on the indicator snaps that scale up and animates it back to 1, and the
 * Canvas reads the scale on every draw. Drawing goes through drawRoundRectByCenter, which turns a
 * center point into the top-left corner that drawRoundRect expects. Nothing is drawn while the
 * indicator is hidden, but the scale effect still runs.
 */
package com.fenvaro.camera.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * These values are the unscaled box side, corner radius and stroke width. They are converted with
 * toPx inside the draw scope, so the sizes in pixels follow the screen density.
 */
private val focusBoxSize = 40.dp
private val focusCornerRadius = 4.dp
private val focusStrokeWidth = 1.5.dp

/**
 * 对焦视觉反馈组件。
 *
 * - [focusState] 提供焦点位置与显示状态，驱动焦点框动画
 */
@Composable
fun FocusUi(
    modifier: Modifier,
    focusState: FocusState2,
    ) {
    val drawable = focusState.collectIndicator()
    // This holds the current scale factor, which starts at 1 and survives recomposition.
    val targetValue = remember { Animatable(1f) }

    // A new indicator value restarts this effect and cancels any animation that is still running.
    LaunchedEffect(drawable) {
        // 新的对焦先放大，再缩回原始尺寸
        if (drawable.isPulsing) {
            // With a 40dp box, this jumps the outline to 60dp before it shrinks back.
            targetValue.snapTo(1.5f)
        }
        // This also runs when there is no pulse, so a shrink that was cut off still ends at 1.
        targetValue.animateTo(1f)
    }

    if (drawable.isVisible) {
        Canvas(
            modifier = modifier.fillMaxSize(),
            onDraw = {
                // 未指定焦点位置时使用画布中心
                val focusCenter: Offset = if (drawable.position == Offset.Unspecified) {
                    // For example, a 1080x1920 canvas gives a center of (540, 960).
                    Offset(size.width / 2, size.height / 2)
                } else {
                    drawable.position
                }

                drawRoundRectByCenter(
                    color = Color.White,
                    center = focusCenter,
                    size = Size(
                        width = focusBoxSize.toPx(),
                        height = focusBoxSize.toPx()
                    ) * targetValue.value,
                    cornerRadius = CornerRadius(focusCornerRadius.toPx()),
                    style = Stroke(width = focusStrokeWidth.toPx())
                )
            }
        )
    }
}

/**
 * 绘制一个由其中心点定义的圆角矩形。
 *
 * @param color 要绘制的颜色。
 * @param center 圆角矩形的中心点，以 [Offset] 格式表示。默认为 [Offset.Zero]。
 * @param size 圆角矩形的尺寸，以 [Size] 格式表示。默认为宽度和高度都为 0 的 [Size]。
 * @param cornerRadius 圆角的角半径，以 [CornerRadius] 格式表示。默认为 [CornerRadius.Zero]。
 * @param style 绘制样式，例如填充或描边（stroke）。默认为 [Fill]（填充样式）。
 * @param alpha 颜色的透明度，范围从 0.0（完全透明）到 1.0（完全不透明）。默认为 1.0。
 * @param colorFilter 应用于该绘制调用的颜色滤镜，或为 null 表示不应用滤镜。默认为 null。
 * @param blendMode 应用于该颜色绘制调用时使用的混合模式。默认为 [DrawScope.DefaultBlendMode]。
 *
 * @see DrawScope.drawRoundRect
 * @see CornerRadius
 * @see Fill
 */
fun DrawScope.drawRoundRectByCenter(
    color: Color,
    center: Offset = Offset.Zero,
    size: Size = Size(0f, 0f),
    cornerRadius: CornerRadius = CornerRadius.Zero,
    style: DrawStyle = Fill,
    alpha: Float = 1f,
    colorFilter: ColorFilter? = null,
    blendMode: BlendMode = DrawScope.DefaultBlendMode
) {
    // For example, a center of (540, 960) and a 60x60 size give size.center (30, 30), so the
    // top-left corner is (510, 930).
    drawRoundRect(
        color = color,
        // 由于 drawRoundRect 使用左上角坐标，需要根据中心点和尺寸计算左上角
        topLeft = center - size.center,
        size = size,
        cornerRadius = cornerRadius,
        style = style,
        alpha = alpha,
        colorFilter = colorFilter,
        blendMode = blendMode
    )
}
