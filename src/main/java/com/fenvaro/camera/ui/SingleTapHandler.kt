/*
 * Forwards each tap to the callback currently held in State, read on every tap, then reports a
 * screen touch to the view model.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

private class SingleTapHandler(
    private val cameraUiVM: CameraUiViewModel,
    private val onSingleTap: State<(Offset) -> Unit>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onSingleTap.value.invoke(offset)
        cameraUiVM.updateTouchScreen(true)
    }
}
