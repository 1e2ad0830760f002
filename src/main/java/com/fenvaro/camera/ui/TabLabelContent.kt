package com.fenvaro.camera.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.fenvaro.camera.core.CameraStrings

class TabLabelContent(private val index: Int, private val tabsState: MutableState<Int>) :
    Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // When nothing changed and the composer is skipping, the body is not run. The group is
        // closed with skipToGroupEnd instead.
        if (p2 and 11 != 2 || !p1.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1138851225,
                    p2,
                    -1,
                    "com.fenvaro.camera.fa.ui.CameraUiScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CameraUi.kt:418)"
                )
            }
            val itemTitle =
                index.let {
                    // Any index other than 0 or 1, including negatives, gets the third title, so a
                    // fourth tab would repeat it.
                    if (it == 0) {
                        CameraStrings.FIRST_TAB_TITLE
                    } else if (it == 1) {
                        CameraStrings.SECOND_TAB_TITLE
                    } else {
                        CameraStrings.THIRD_TAB_TITLE
                    }
                }
            // The selected tab is drawn opaque and with the emphasized weight
            Text(
                i0.f_2.b(itemTitle, p1, 0),
                null,
                0L,
                s0.t_2.d(17),
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                1,
                null,
                TextStyle(
                    color = if (tabsState.value == index) Color(0xFF191919) else Color(0x80191919),
                    fontWeight = if (tabsState.value == index) FontWeight.Companion.a() else null,
                    shadow = Shadow(
                        color = Color(0xFF000000),
                        blurRadius = 0.0f
                    )
                ),
                p1,
                3072,
                3072,
                24566
            )
            if (isTraceInProgress()) traceEventEnd()
        } else {
            // Skipping must still end the group so the composer stays aligned with the previous
            // composition.
            p1.skipToGroupEnd()
        }
    }

}
