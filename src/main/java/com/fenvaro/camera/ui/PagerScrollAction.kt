/*
 * Tab click action that moves the pager to index through AdornPagerScrollCoroutine. It passes
 * along the view model, pager state and current adorn selection.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalPagerApi::class)
class PagerScrollAction(
    private val pagerState: PagerState,
    private val index: Int,
    private val showAdornData: MutableState<Boolean>,
    private val composableScope: CoroutineScope,
    private val uiViewModel: CameraUiViewModel,
    private val selectedAdornData: State<AdornSelection?>
) : () -> Unit {
    override fun invoke() {
        // Clicking the tab that is already the current page does nothing. Otherwise showAdornData
        // is cleared before the coroutine is launched, so the adorn data is hidden while the
        // scroll runs.
        if (pagerState.currentPage != index) {
            showAdornData.value = false
            composableScope.launch {
                AdornPagerScrollCoroutine(uiViewModel, index, pagerState, selectedAdornData)()
            }
        }
    }
}
