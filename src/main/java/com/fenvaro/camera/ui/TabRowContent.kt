package com.fenvaro.camera.ui

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

class TabRowContent(
    private val tabs: List<HomeTab>,
    private val tabsState: MutableState<Int>,
    private val cameraUiVM: CameraUiViewModel
) : Function2<Composer, Int, Unit> {

    override fun invoke(
        p1: Composer,
        p2: Int
    ) {
        // Same skip rule as the label: unchanged input while skipping leaves the row as it was.
        if (p2 and 11 != 2 || !p1.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1416143849,
                    p2,
                    -1,
                    "com.fenvaro.camera.fa.ui.CameraUiScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CameraUi.kt:412)"
                )
            }
            // Each tab gets its own TabClickAction bound to its index. Exactly one tab is marked
            // selected only while the state holds an in-range index; otherwise none is.
            tabs.forEachIndexed { index, _ ->
                CameraTab(
                    tabsState.value == index,
                    TabClickAction(
                        index,
                        cameraUiVM,
                        tabs,
                        tabsState
                    ),
                    SizeKt.w(SizeKt.i(Modifier.Companion, 0.0f, 1, null), s0.h_2.k(58f)),
                    false,
                    composableLambda(p1, 1138851225, true, TabLabelContent(index, tabsState)),
                    null,
                    null,
                    0L,
                    0L,
                    p1,
                    24960,
                    488
                )
            }
            if (isTraceInProgress()) traceEventEnd()
        } else {
            p1.skipToGroupEnd()
        }
    }
}
