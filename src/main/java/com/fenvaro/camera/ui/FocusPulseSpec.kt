/*
 * Supplies a spring animation spec for Dp values in BottomState transitions, using the Dp
 * visibility threshold so the animation settles once that close to its target.
 */
package com.fenvaro.camera.ui

import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

val FocusPulseSpec: @Composable Transition.Segment<BottomState>.() -> FiniteAnimationSpec<Dp> = {
    spring(visibilityThreshold = Dp.VisibilityThreshold)
}
