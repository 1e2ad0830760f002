package com.fenvaro.camera.ui

import androidx.compose.ui.graphics.Color

/**
 * The first draw has alpha 0x19, which is 25/255, about 10%, and size 2.5. The second is opaque
 * with size 2.
 */
class IndicatorCanvasDraw : Function1<a0.f_2, Unit> {
    override fun invoke(drawScope: a0.f_2) {
        // Translucent outer ring first, then the solid dot on top
        a0.e_2.e(
            drawScope,
            Color(0x19000000),
            drawScope.U(s0.h_2.k(2.5f)),
            z.g_2.a(
                z.f_2.m(drawScope.j0()),
                0f
            ),
            0f,
            null,
            null,
            0,
            120,
            null
        )
        // Drawn second so its opaque colour covers the translucent first draw wherever they
        // overlap.
        a0.e_2.e(
            drawScope,
            Color(0xFF191919),
            drawScope.U(s0.h_2.k(2f)),
            z.g_2.a(
                z.f_2.m(drawScope.j0()),
                0f
            ),
            0f,
            null,
            null,
            0,
            120,
            null
        )
    }
}
