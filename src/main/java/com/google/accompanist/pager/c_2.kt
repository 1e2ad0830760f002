// PagerState.lazyListState is internal to the pager library, whose package this file shares.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(ExperimentalPagerApi::class, dev.chrisbanes.snapper.ExperimentalSnapperApi::class)

package com.google.accompanist.pager

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.chrisbanes.snapper.SnapOffsets
import dev.chrisbanes.snapper.SnapperFlingBehaviorDefaults
import dev.chrisbanes.snapper.SnapperLayoutInfo
import dev.chrisbanes.snapper.rememberSnapperFlingBehavior

/**
 * Builds snapping fling behaviors for a PagerState by handing its internal list state to the
 * snapper library.
 */
object c_2 {

    private val b_5: (SnapperLayoutInfo) -> Float =
        { layoutInfo -> layoutInfo.endScrollOffset.toFloat() - layoutInfo.startScrollOffset }

    /**
     * Picks the snap target by allowing at most one page of movement from the starting page, then
     * keeping it within the items. For example, start 3 and target 7 with 5 items gives 4 after
     * the first clamp, and 4 stays. Start 0 with target -2 gives -1 and then 0.
     */
    private val c: (SnapperLayoutInfo, Int, Int) -> Int =
        { layoutInfo, startIndex, targetIndex ->
            targetIndex
                // Clamp to +-1
                .coerceIn(startIndex - 1, startIndex + 1)
                // And then ensure we're in bounds
                .coerceIn(0, layoutInfo.totalItemsCount - 1)
        }

    /**
     * Same as b, but with the one-page-per-fling limit from c filled in.
     */
    @Composable
    fun a(
        state: PagerState,
        decayAnimationSpec: DecayAnimationSpec<Float> = rememberSplineBasedDecay(),
        snapAnimationSpec: AnimationSpec<Float> = SnapperFlingBehaviorDefaults.SpringAnimationSpec,
        maximumFlingDistance: Dp = 0.dp
    ): FlingBehavior {
        return b(
            state,
            decayAnimationSpec,
            snapAnimationSpec,
            maximumFlingDistance,
            c
        )
    }

    /**
     * Lets the caller supply any snapIndex rule. Items snap by their start edge, and
     * maximumFlingDistance is forwarded unchanged, with a default of 0.dp.
     */
    @Composable
    fun b(
        state: PagerState,
        decayAnimationSpec: DecayAnimationSpec<Float> = rememberSplineBasedDecay(),
        snapAnimationSpec: AnimationSpec<Float> = SnapperFlingBehaviorDefaults.SpringAnimationSpec,
        maximumFlingDistance: Dp = 0.dp,
        snapIndex: (SnapperLayoutInfo, Int, Int) -> Int
    ): FlingBehavior {
        return rememberSnapperFlingBehavior(
            state.lazyListState,
            SnapOffsets.Start,
            maximumFlingDistance,
            decayAnimationSpec,
            snapAnimationSpec,
            snapIndex
        )
    }
}
