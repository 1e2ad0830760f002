/*
 * Scrolls the pager to page i, then launches the matching list scroll.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalPagerApi::class)
suspend fun ScrollPagerToIndexEffect(
    pagerState: PagerState,
    i: Int,
    tempClickPage: MutableState<Int>,
    composableScope: CoroutineScope,
    state: LazyListState,
    totalList: MutableState<List<Int>>
) {
    // Suspends until the pager animation to page i ends, with no offset within the page.
    pagerState.animateScrollToPage(i, pageOffset = 0f)
    // tempClickPage is written before the launch because ScrollToTotalIndexEffect reads it to pick
    // the list item. The launched scroll is not awaited.
    tempClickPage.value = i
    composableScope.launch {
        ScrollToTotalIndexEffect(state, totalList, tempClickPage)
    }
}
