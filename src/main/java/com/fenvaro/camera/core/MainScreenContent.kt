package com.fenvaro.camera.core

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.fenvaro.camera.ui.cameraUiScreen

/**
 * The innermost composable body, placed inside CameraTheme by ThemedContent.
 */
internal class MainScreenContent(
    private val activity: CameraActivity,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Returns early when the changed bits report no change and the composer allows skipping.
        if ((changed and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd();
            return;
        }
        // Trace start and end are emitted only while tracing is active and must stay paired.
        if (isTraceInProgress()) {
            traceEventStart(-1730651518, changed, -1, "com.fenvaro.camera.fa.CameraActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (CameraActivity.kt:469)");
        }
        cameraUiScreen(activity.cameraCallbacks, activity.isPreviewRunning(), activity.supportFragmentManager, activity.getSurfaceListener(), activity.cameraInfo, activity.getPreferenceStore(), activity.getUiCallback(), composer, 2392576)
        if (isTraceInProgress()) {
            traceEventEnd();
        }
    }
}
