package com.fenvaro.camera.ui

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentManager
import com.fenvaro.camera.core.CameraCallbacks
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

/**
 * The AnimatedVisibilityScope argument is not used. Only the composer and flags reach AndroidView.
 */
class AnimatedTopBarContent(
    private val fragmentManager: FragmentManager,
    private val cameraUiVM: CameraUiViewModel,
    private val context: Context,
    private val callback: CameraCallbacks
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override fun invoke(
        AnimatedVisibility: AnimatedVisibilityScope,
        p1: Composer,
        p2: Int
    ) {
        // Start and end are both guarded by isTraceInProgress, so a trace section is opened and
        // closed only while tracing is active.
        if (isTraceInProgress()) {
            traceEventStart(
                1831247260,
                p2,
                -1,
                "com.fenvaro.camera.fa.ui.CameraUiScreen.<anonymous>.<anonymous>.<anonymous> (CameraUi.kt:259)"
            )
        }
        // Hosts the view-based top bar inside the composition
        AndroidView(
            CameraTopBarViewFactory(fragmentManager, cameraUiVM, context, callback),
            SizeKt.i(SizeKt.m(Modifier.Companion, 0.0f, 1, null), 0.0f, 1, null),
            EmptyViewUpdater(),
            p1,
            432,
            0
        )
        // Closes the section opened above. Removing either half leaves the trace unbalanced.
        if (isTraceInProgress()) traceEventEnd()
    }
}
