/*
 * Callback that chooses the adorn list sent to updateSelectedDeleteLocalAdorns from values
 * captured at construction.
 */
package com.fenvaro.camera.ui

import com.fenvaro.camera.fa.data.Adorn
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

internal class UpdateDownAdornGroup(
    private val downAdornSizeState: Boolean,
    private val groupSize: Int,
    private val downAdornSize: Int,
    private val uiViewModel: CameraUiViewModel,
    private val tempDownAdornGroup: ArrayList<Adorn>
) : Function0<Unit> {
    override fun invoke() {
        // With the flag true and equal sizes, say 3 and 3, an empty list is sent; otherwise
        // tempDownAdornGroup is sent; both calls pass false.
        if (downAdornSizeState && groupSize == downAdornSize)
            uiViewModel.updateSelectedDeleteLocalAdorns(
                AdornSelectionState(ArrayList(), false))
        else
            uiViewModel.updateSelectedDeleteLocalAdorns(AdornSelectionState(
                tempDownAdornGroup, false))
    }
}
