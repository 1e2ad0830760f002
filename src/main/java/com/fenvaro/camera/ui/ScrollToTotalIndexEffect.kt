/*
 * Animates a lazy list to the item position stored in totalList for the clicked page.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

suspend fun ScrollToTotalIndexEffect(
    state: LazyListState,
    totalList: MutableState<List<Int>>,
    tempClickPage: MutableState<Int>
) {
    // Reads totalList at tempClickPage + 1, so page 2 reads totalList[3]. The list must hold at
    // least tempClickPage + 2 entries, or the lookup throws.
    val index0 = totalList.value[tempClickPage.value + 1]
    state.animateScrollToItem(index = index0, scrollOffset = 0)
}
