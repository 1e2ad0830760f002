/*
 * Click action for popup choice i that applies the choice if it is new, then closes the popup both
 * locally and in the view model.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.MutableState
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.fa.prefs.PopupIconsPreference

internal class PopupIconSelectAction(
    private val preference: PopupIconsPreference,
    private val i: Int,
    private val cameraUiVM: CameraUiViewModel,
    private val isPopupShow: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Picking the current choice again skips the preview updates and only closes the popup.
        if (preference.valueIndex != i) {
            preference.valueIndex = i
            cameraUiVM.updateStartRadio(true)
            cameraUiVM.updateChangePreview(true)
        }
        isPopupShow.value = false
        cameraUiVM.updateMenuPopup(false)

    }
}
