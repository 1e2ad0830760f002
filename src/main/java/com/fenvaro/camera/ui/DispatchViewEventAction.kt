package com.fenvaro.camera.ui

import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.ui.viewevent.ViewEvent

internal class DispatchViewEventAction(private val uiViewModel: CameraUiViewModel) : () -> Unit {
    override fun invoke() {
        // Does nothing while CameraUtils reports busy, or when no view event is set.
        if (CameraUtils.isBusy()) return
        uiViewModel.viewEvent.value?.handle(ViewEvent.OpenCamera)
    }
}
