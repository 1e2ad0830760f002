/*
 * Supplies a spring animation spec for Dp values animated by a Transition over BottomState, using
 * Dp's visibility threshold to decide when the spring counts as settled.
 */
package com.fenvaro.camera.ui

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

object DpSpringSpecProvider {
    val spec: @Composable Transition.Segment<BottomState>.() -> FiniteAnimationSpec<Dp> = {
        spring(visibilityThreshold = Dp.VisibilityThreshold)
    }
}
