package com.google.accompanist.pager

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.chrisbanes.snapper.h_2

object c_2 {

    private val b_5: (h_2) -> Float =
        { layoutInfo -> layoutInfo.f().toFloat() - layoutInfo.g() }

    /**
     * Example: with start 3 and target 7, the first clamp gives 4; if h() returns 4, the second
     * clamp lowers it to 3.
     */
    private val c: (h_2, Int, Int) -> Int =
        { layoutInfo, startIndex, targetIndex ->
            targetIndex
                // Clamp to +-1
                .coerceIn(startIndex - 1, startIndex + 1)
                // And then ensure we're in bounds
                .coerceIn(0, layoutInfo.h() - 1)
        }

    /**
     * Uses the clamp above, so one fling moves at most one index from the start.
     */
    @Composable
    fun a(
        state: f_2,
        decayAnimationSpec: DecayAnimationSpec<Float> = rememberSplineBasedDecay(),
        snapAnimationSpec: AnimationSpec<Float> = dev.chrisbanes.snapper.f_2.b(),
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
     * Lets the caller supply its own snapIndex in place of the one-step clamp.
     */
    @Composable
    fun b(
        state: f_2,
        decayAnimationSpec: DecayAnimationSpec<Float> = rememberSplineBasedDecay(),
        snapAnimationSpec: AnimationSpec<Float> = dev.chrisbanes.snapper.f_2.b(),
        maximumFlingDistance: Dp = 0.dp,
        snapIndex: (h_2, Int, Int) -> Int
    ): FlingBehavior {
        return dev.chrisbanes.snapper.a_2.b(
            state.i(),
            dev.chrisbanes.snapper.d_2.b(),
            maximumFlingDistance,
            decayAnimationSpec,
            snapAnimationSpec,
            snapIndex
        )
    }
}
