/*
 * Draws a white rule-of-thirds grid over the area the DrawScope covers, scaled to its current
 * size.
 */
package com.fenvaro.camera.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.Color

private object GridCanvasDrawer : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        val canvasWidth = drawScope.size.width
        val canvasHeight = drawScope.size.height
        // Two horizontal and two vertical lines split the canvas into thirds
        for (i in 1..2) {
            // For a 300 by 600 canvas, i = 1 and 2 give horizontal lines at y = 200 and 400 and
            // vertical lines at x = 100 and 200.
            val lineY = canvasHeight / 3 * i
            drawScope.drawLine(
                color = Color.White,
                start = Offset(0f, lineY),
                end = Offset(canvasWidth, lineY)
            )
            val lineX = canvasWidth / 3 * i
            drawScope.drawLine(
                color = Color.White,
                start = Offset(lineX, 0f),
                end = Offset(lineX, canvasHeight)
            )
        }
    }
}
