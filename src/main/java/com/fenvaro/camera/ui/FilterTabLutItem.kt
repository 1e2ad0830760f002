/*
 * Renders one LUT filter group entry as a list item by handing the entry and the shared states to
 * LutFilterItem.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.photos.selrolia.LutFilterGroup

@Composable
internal fun LazyItemScope.FilterTabLutItem(
    group: LutFilterGroup,
    uiViewModel: CameraUiViewModel,
    selectId: MutableState<Int>,
    scrollState: MutableState<Boolean>,
    isShowProgress: MutableState<Boolean>,
    selectColors: Array<Long>,
    index: Int,
    keepState: MutableState<Boolean>,
    position: Int
) {
    // A null entry draws nothing.
    val item = group[position]
    if (item != null)
        // index picks the color and position picks the entry; an index outside selectColors
        // throws, but only for non-null entries.
        LutFilterItem(item, uiViewModel, selectId, scrollState, isShowProgress, selectColors[index], keepState)
}
