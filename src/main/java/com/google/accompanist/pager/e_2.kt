/*
 * Exposes a PagerState's current page and page offset through PagerScope, reading the state anew
 * on each access instead of storing the values.
 */
@file:OptIn(ExperimentalPagerApi::class)

package com.google.accompanist.pager

internal class e_2(
    state: PagerState
) : PagerScope {

    private val a: PagerState = state

    override val currentPage: Int
        get() = a.currentPage

    override val currentPageOffset: Float
        get() = a.currentPageOffset
}
