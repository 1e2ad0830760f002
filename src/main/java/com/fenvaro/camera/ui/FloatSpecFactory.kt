package com.fenvaro.camera.ui

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable

/**
 * Animation spec for the float values of the bottom bar's transition.
 */
object FloatSpecFactory {

    // The spec does not depend on the transition's states, so all float values animate alike.
    val spec: @Composable Transition.Segment<BottomState>.() -> FiniteAnimationSpec<Float> = {
        spring()
    }
}
