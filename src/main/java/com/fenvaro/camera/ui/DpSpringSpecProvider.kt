package com.fenvaro.camera.ui

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.Dp

object DpSpringSpecProvider : (Transition.Segment<BottomState>, Composer, Int) -> FiniteAnimationSpec<Dp> {
    override fun invoke(p1: Transition.Segment<BottomState>, p2: Composer, p3: Int): FiniteAnimationSpec<Dp> {
        // The start and end calls must stay paired around the spec, or composer group bookkeeping
        // breaks.
        p2.startReplaceableGroup(252674177)
        // The spring settles once it is within Dp.VisibilityThreshold of the target.
        val value = spring(visibilityThreshold = Dp.VisibilityThreshold)
        p2.endReplaceableGroup()
        return value
    }
}
