package com.fenvaro.camera.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

private class AnimatedBottomVisibility(
    private val bottomState: BottomState,
    private val onBottomStateChanged: (BottomState) -> Unit
) : (AnimatedVisibilityScope, Composer, Int) -> Unit {
    /**
     * Always emits its content; unlike the icon lambdas it has no skip check.
     */
    override fun invoke(visibilityScope: AnimatedVisibilityScope, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                -2074113130,
                changed,
                -1,
                "com.fenvaro.camera.fa.ui.InterLayer.<anonymous>.<anonymous> (CameraViewfinderBar.kt:295)"
            )
        }
        // Keyed on both inputs, so the back action is rebuilt only when state or callback changes.
        val onBack = remember(bottomState, onBottomStateChanged) {
            BottomStateMainAction(bottomState, onBottomStateChanged)
        }
        // Back presses while visible return to Main; from Main they do nothing.
        BackPressHandler(onBack)
        BeautyTabPanel(onBottomStateChanged)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
