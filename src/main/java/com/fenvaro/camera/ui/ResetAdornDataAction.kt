/*
 * Leaves delete mode in the view model. It first stores a selection built from an empty ArrayList
 * and false, then turns showDeleteAdorn off.
 */
package com.fenvaro.camera.ui

import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import java.util.ArrayList

class ResetAdornDataAction(
    private val uiViewModel: CameraUiViewModel
) : () -> Unit {
    override fun invoke() {
        uiViewModel.updateSelectedDeleteLocalAdorns(AdornSelectionState(ArrayList(), false))
        uiViewModel.updateShowDeleteAdorn(false)
    }
}
