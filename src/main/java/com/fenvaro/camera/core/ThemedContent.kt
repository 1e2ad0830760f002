package com.fenvaro.camera.core

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambda
import com.fenvaro.camera.fa.ui.theme.CameraTheme

internal class ThemedContent(
    private val activity: CameraActivity,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Same early return as MainScreenContent when nothing changed and skipping is allowed.
        if ((changed and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd();
            return;
        }
        if (isTraceInProgress()) {
            traceEventStart(635205004, changed, -1, "com.fenvaro.camera.fa.CameraActivity.onCreate.<anonymous>.<anonymous> (CameraActivity.kt:468)");
        }
        // The key given to composableLambda matches the trace key used inside MainScreenContent.
        CameraTheme(false, composableLambda(composer, -1730651518, true, MainScreenContent(activity)), composer, 48, 1);
        if (isTraceInProgress()) {
            traceEventEnd();
        }
    }
}
