package com.fenvaro.camera.ui

import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.ui.viewevent.ViewEvent

internal class DispatchViewEventAction(private val uiViewModel: CameraUiViewModel) : () -> Unit {
    override fun invoke() {
        // Does nothing on a too-fast repeated click, or when no view event is set.
        if (CameraUtils.isFastClick()) return
        uiViewModel.viewEvent.value?.handle(ViewEvent.OpenCamera)
    }
}
