package com.fenvaro.camera.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.fa.data.Adorn

/**
 * Grid item content for one adorn cell; the grid item scope is unused.
 */
@Composable
private fun LazyGridItemScope.DefaultAdornItemContent(
    adorn: Adorn,
    selectId: MutableState<Long>,
    uiViewModel: CameraUiViewModel,
    pageIndex: Int,
) {
    AdornItem(adorn, selectId, uiViewModel, pageIndex)
}
