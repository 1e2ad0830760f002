package com.fenvaro.camera.ui

import android.text.TextUtils
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.x_2
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.fenvaro.camera.core.R
import com.fenvaro.photos.selrolia.LutFilter

class LutFilterItemContent(
    private val scope: ConstraintLayoutScope,
    private val changed: Int,
    private val onHelpersChanged: () -> Unit,
    private val cornerSize: Float,
    private val itemInlined: LutFilter,
    private val composerInlined: Composer,
) : (Composer, Int) -> Unit {
    /**
     * Needed for the casts of the remembered slot values to (ConstrainScope) -> Unit below.
     */
    @Suppress("UNCHECKED_CAST")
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
                val end2 = ref2.b()
                val modifier2 = Modifier
                val modifier3 = androidx.compose.ui.draw.d_2.a(modifier2, q.g_2.e(cornerSize, cornerSize, 0f, 0f, 12, null))
                val modifier4 = androidx.compose.foundation.layout.n0_2.s(modifier3, CameraDimens.filterItemSize)
                // The thumbnail is placed against start2, and the badge constrainers below anchor
                // to that same start2.
                val property1 = constrainerScope.d(modifier4, start2, EmptyConstrainer)
                val iconPath = itemInlined.getIconPath()
                // Each e() here is matched by one of the two J() calls after the painter is built,
                // so keep them equal in number.
                composer.e(604400049)
                val transform = coil.compose.f_2.a_2.b
                val imageLoader = coil.compose.e_2.c(coil.compose.h_2.a(), composer, 6)
                composer.e(604401387)
                val property5 = coil.compose.g_2.c(
                    b3.i_2.a_2(composer.z(x_2.g())).d(iconPath).a(),
                    imageLoader,
                    transform,
                    composer,
                    584,
                    0
                )
                composer.J()
                composer.J()
                androidx.compose.foundation.x_2.a(
                    property5,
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
                // This group is opened on composerInlined, not composer, and must be closed on the
                // same object at the end.
                composerInlined.e(-1938929893)
                // A badge appears only for filters that are not downloaded yet.
                if (!itemInlined.isDownloaded()) {
                    // Local filters, and remote ones with a request UUID, get the action icon;
                    // remote filters whose UUID is null or empty get the download icon.
                    if (!itemInlined.isRemoted() || !TextUtils.isEmpty(itemInlined.getRequestUUID())) {
                        composer.e(8350208)
                        val modifier = androidx.compose.foundation.layout.n0_2.s(modifier2, s0.h_2.k(13))
                        composer.e(1157296644)
                        val changed2 = composer.O(start2)
                        var rememberedValue = composer.g()
                        // The constrainer is rebuilt only when start2 has changed or nothing is
                        // stored yet; otherwise the stored one is reused.
                        if (changed2 || rememberedValue == Composer.a.a()) {
                            rememberedValue = ActionIconConstrainer(start2)
                            composer.F(rememberedValue)
                        }
                        composer.J()
                        // This slot only ever holds constrainers, which keeps the unchecked cast
                        // valid.
                        val property6 = constrainerScope.d(modifier, end2, rememberedValue as (ConstrainScope) -> Unit)
                        androidx.compose.material.s0_2.a(
                            property6,
                            androidx.compose.ui.graphics.b0_2.b.h(),
                            s0.h_2.k(2),
                            composer,
                            432,
                            0,
                        )
                        composer.J()
                    } else {
                        composer.e(8349605)
                        val modifier = androidx.compose.foundation.layout.n0_2.s(modifier2, s0.h_2.k(13))
                        composer.e(1157296644)
                        val changed2 = composer.O(start2)
                        var rememberedValue = composer.g()
                        // The constrainer is rebuilt only when start2 has changed or nothing is
                        // stored yet; otherwise the stored one is reused.
                        if (changed2 || rememberedValue == Composer.a.a()) {
                            rememberedValue = DownloadIconConstrainer(start2)
                            composer.F(rememberedValue)
                        }
                        composer.J()
                        val property7 = constrainerScope.d(modifier, end2, rememberedValue as (ConstrainScope) -> Unit)
                        androidx.compose.foundation.x_2.a(
                            i0.e_2.c(R.drawable.ic_download, composer, 0),
                            "download icon",
                            property7,
                            null,
                            null,
                            0f,
                            null,
                            composer,
                            56,
                            120,
                        )
                        composer.J()
                    }
                }
                composerInlined.J()
            }
            if (scope.b() != currentState) {
                onHelpersChanged()
            }
        }
    }
}
