/*
 * A suspending action that scrolls an adornment pager to a fixed index. It first records a
 * selection for that index when no adorn list is selected.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.State
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState

@OptIn(ExperimentalPagerApi::class)
internal class AdornPagerScrollCoroutine(
    private val uiViewModel: CameraUiViewModel,
    private val index: Int,
    private val pagerState: PagerState,
    private val selectedAdornData: State<AdornSelection?>,
) {
    suspend operator fun invoke() {
        val list = selectedAdornData.value?.adorn
        // A selection whose adorn is null counts as missing too, while an existing non-null adorn
        // is left as it is.
        if (list == null) {
            uiViewModel.updateSelectedAdorn(AdornSelection(null, index))
        }
        // scrollToPage suspends, so invoke must run inside a coroutine, and it jumps to the page
        // without animating.
        pagerState.scrollToPage(index)
    }
}
