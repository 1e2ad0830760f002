/*
 * Draws an indicator as two concentric circles centered at the horizontal middle of the draw
 * area's top edge (y = 0).
 */
package com.fenvaro.camera.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

class IndicatorCanvasDraw : Function1<DrawScope, Unit> {
    /**
     * Radii go through toPx so they scale with density. At density 3, the 2.5 dp ring is 7.5 px
     * and the 2 dp dot is 6 px, leaving a 1.5 px translucent rim.
     */
    override fun invoke(drawScope: DrawScope) {
        // Translucent outer ring first, then the solid dot on top
        drawScope.drawCircle(
            Color(0x19000000),
            drawScope.run { 2.5f.dp.toPx() },
            Offset(drawScope.center.x, 0f)
        )
        drawScope.drawCircle(
            Color(0xFF191919),
            drawScope.run { 2f.dp.toPx() },
            Offset(drawScope.center.x, 0f)
        )
    }
}
