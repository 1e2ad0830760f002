package com.fenvaro.camera.ui

import android.net.Uri
import androidx.compose.runtime.State
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.ui.viewevent.ViewEventHandler
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

/**
 * Click handler that sends the latest media as a
 * [ViewEvent.OnStartGallery] to the UI view model's view-event handler.
 */
internal class LatestMediaClickAction(
    private val uiViewModel: CameraUiViewModel,
    private val latestMedia: State<Uri?>,
) : () -> Unit {
    /**
     * Does nothing when the handler is null. The Uri is read at click time, so the latest value is
     * sent and may be null.
     */
    override fun invoke() {
        uiViewModel.viewEvent.value?.handle(
            ViewEvent.OnStartGallery(latestMedia.value),
        )
    }
}
