/*
 * Embeds the view-based top bar in Compose by handing a CameraTopBarViewFactory to AndroidView,
 * which calls it to build the view. Updates go through EmptyViewUpdater, so nothing is pushed to
 * the view after it is created.
 */
package com.fenvaro.camera.ui

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentManager
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.core.CameraCallbacks

/**
 * Hosts the view-based top bar inside the composition. The AnimatedVisibilityScope is not used.
 */
@Composable
fun AnimatedVisibilityScope.AnimatedTopBarContent(
    fragmentManager: FragmentManager,
    cameraUiVM: CameraUiViewModel,
    context: Context,
    callback: CameraCallbacks?
) {
    // Keyed on all four inputs, so recompositions reuse the same factory instance until one of
    // them changes.
    val factory = remember(fragmentManager, cameraUiVM, context, callback) {
        CameraTopBarViewFactory(fragmentManager, cameraUiVM, context, callback)
    }
    AndroidView(factory, Modifier.fillMaxWidth().fillMaxHeight(), EmptyViewUpdater())
}
