package com.fenvaro.camera.ui

import androidx.compose.material.n1_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.fenvaro.camera.core.R

private class FilterTabLabel(
    private val tintColor: Long,
    private val tempClickPage: MutableState<Int>,
    private val scrollState: MutableState<Boolean>,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, i: Int) {
        if ((i and 0xb) == 2 && composer.s()) {
            composer.y()
        } else {
            // The same O() check wraps both Z() and Y(), which keeps the two calls paired.
            if (androidx.compose.runtime.l_2.O()) {
                androidx.compose.runtime.l_2.Z(
                    233155922,
                    i,
                    -1,
                    "com.fenvaro.camera.fa.ui.FilterTabPanel.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BottomOverlayPanel.kt:1103)"
                )
            }
            val property1 = R.string.filter_none
            val modifier = androidx.compose.foundation.layout.n0_2.E(Modifier, null, false, 3, null)
            val text = i0.f_2.b(property1, composer, 0)
            val fontSize = s0.t_2.d(12)
            // The weight applies only when tempClickPage is -1 and scrollState is false; a null
            // weight leaves it unset.
            val fontWeight = if (tempClickPage.value == -1 && !scrollState.value) {
                androidx.compose.ui.text.font.y_2.r.h()
            } else {
                null
            }
            val style = androidx.compose.ui.text.f0_2(
                tintColor, 0L, fontWeight, null, null, null, null, 0L, null, null, null, 0L,
                null, null, null, null, 0L, null, 262138, null
            )
            // The fontSize argument takes precedence alongside the style, so both are passed on
            // purpose.
            n1_2.b(
                text, modifier, 0L, fontSize, null, null, null, 0L, null,
                androidx.compose.ui.text.style.e_2.g(androidx.compose.ui.text.style.e_2.b.a()), 0L, 0, false, 1,
                null, style, composer, 3120, 3072, 24052
            )

            if (androidx.compose.runtime.l_2.O()) {
                androidx.compose.runtime.l_2.Y()
            }

        }
    }
}
