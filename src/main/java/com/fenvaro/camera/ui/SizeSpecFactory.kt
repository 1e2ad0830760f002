package com.fenvaro.camera.ui

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/**
 * Animation spec for the size values of the bottom bar's transition.
 */
object SizeSpecFactory {

    // The spec ignores the segment, so every state change gets the same spec.
    val spec: @Composable Transition.Segment<BottomState>.() -> FiniteAnimationSpec<Dp> = {
        spring(visibilityThreshold = Dp.VisibilityThreshold)
    }
}
