/*
 * Handles a click on one tab: it marks that index selected, then passes the matching tab to the
 * view model's shutter-mode update.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.MutableState
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

class TabClickAction(
    private val index: Int,
    private val cameraUiVM: CameraUiViewModel,
    private val tabs: List<HomeTab>,
    private val tabsState: MutableState<Int>
) : Function0<Unit> {

    /**
     * index must lie within tabs, or tabs[index] throws after the state has already changed.
     */
    override fun invoke() {
        tabsState.value = index
        cameraUiVM.updateShutterMode(
            tabs[index]
        )
    }

}
