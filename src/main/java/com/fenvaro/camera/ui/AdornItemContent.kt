package com.fenvaro.camera.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.x_2
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.fenvaro.camera.core.R
import com.fenvaro.camera.fa.data.Adorn

class AdornItemContent(
    private val scope: ConstraintLayoutScope,
    private val changed: Int,
    private val onHelpersChanged: () -> Unit,
    private val itemInlined: Adorn,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, i: Int) {
        // Bits 0, 1 and 3 of i must read exactly 0b010; for example, i = 2 or 6 matches, but i = 3
        // does not.
        if ((i and 0xb) == 2 && composer.s()) {
            composer.y()
        } else {
            // This value is captured before the content runs and checked again at the end, so
            // onHelpersChanged fires only if b() returns something different afterwards.
            val currentState = scope.b()
            scope.c()
            val constrainerScope = scope
            // Skip the content when neither the scope nor the changed flags require recomposition.
            val dirty = (changed shr 3) and 0x70 or 8
            // Example: changed = 0x80 gives dirty = 0x18, and 0x18 and 0x5b is 0x18, which is not
            // 18 (0x12).
            if (((if ((dirty and 0xe) == 0) dirty or (if (composer.O(constrainerScope)) 4 else 2) else dirty) and 0x5b) == 18 && composer.s()) {
                composer.y()
            } else {
                val ref2 = constrainerScope.f()
                val start2 = ref2.a()
                ref2.b()
                val modifier2 = androidx.compose.foundation.layout.n0_2.s(Modifier, s0.h_2.k(48))
                val constrainer1 = CenterConstrainer
                val property1 = constrainerScope.d(modifier2, start2, constrainer1)
                val thumbUrl = itemInlined.getIconUrl()
                // Each e() here is matched by one of the two J() calls after the painter is built,
                // so keep them equal in number.
                composer.e(604400049)
                val transform = coil.compose.f_2.a_2.b
                val imageLoader = coil.compose.e_2.c(coil.compose.h_2.a(), composer, 6)
                composer.e(604401387)
                val property2 = b3.i_2.a_2(composer.z(x_2.g())).d(thumbUrl)
                property2.c(true)
                val placeholder = R.drawable.ic_adorn_placeholder
                // The same resource goes to all three calls, so every fallback image of the tile
                // looks alike.
                property2.g(placeholder)
                property2.h(placeholder)
                property2.f(placeholder)
                val property4 = coil.compose.g_2.c(property2.a(), imageLoader, transform, composer, 584, 0)
                composer.J()
                composer.J()
                androidx.compose.foundation.x_2.a(
                    property4,
                    itemInlined.getName(),
                    property1,
                    null,
                    null,
                    0f,
                    null,
                    composer,
                    0,
                    120,
                )
            }
            // Runs after the content has been emitted so it sees any change that content made.
            if (scope.b() != currentState) {
                onHelpersChanged()
            }
        }
    }
}
