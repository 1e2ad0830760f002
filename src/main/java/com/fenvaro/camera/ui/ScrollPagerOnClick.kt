/*
 * Click action that launches ScrollPagerToIndexEffect for page i in composableScope.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalPagerApi::class)
class ScrollPagerOnClick(
    private val composableScope: CoroutineScope,
    private val pagerState: PagerState,
    private val i: Int,
    private val tempClickPage: MutableState<Int>,
    private val state: LazyListState,
    private val totalList: MutableState<List<Int>>
) : () -> Unit {
    override fun invoke() {
        // Because the work runs in a launched coroutine, invoke returns at once. The pager
        // animation, the tempClickPage update and the list scroll that follows all happen later in
        // that scope.
        composableScope.launch {
            ScrollPagerToIndexEffect(
                pagerState,
                i,
                tempClickPage,
                composableScope,
                state,
                totalList
            )
        }
    }
}
