/*
 * Builds SliderColors from the Material theme: colors() fills each unset slot from theme colors or
 * from earlier parameters, then passes all ten to DefaultSliderColors.
 */
package com.fenvaro.camera.ui

import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver

object SliderDefaults {

    /**
     * Later defaults derive from earlier parameters, so overriding activeTrackColor also changes
     * the inactive track and tick defaults. copy(alpha) replaces alpha rather than multiplying it:
     * disabledInactiveTrackColor is onSurface at 0.12, not 0.32×0.12, and
     * disabledInactiveTickColor is also onSurface at 0.12. The disabled thumb is composited over
     * surface, so it stays opaque.
     */
    @Composable
    fun colors(
        thumbColor: Color = MaterialTheme.colors.primary,
        disabledThumbColor: Color = MaterialTheme.colors.onSurface
            .copy(alpha = ContentAlpha.disabled)
            .compositeOver(MaterialTheme.colors.surface),
        activeTrackColor: Color = MaterialTheme.colors.primary,
        inactiveTrackColor: Color = activeTrackColor.copy(alpha = 0.24f),
        disabledActiveTrackColor: Color = MaterialTheme.colors.onSurface.copy(alpha = 0.32f),
        disabledInactiveTrackColor: Color = disabledActiveTrackColor.copy(alpha = 0.12f),
        activeTickColor: Color = contentColorFor(activeTrackColor).copy(alpha = 0.54f),
        inactiveTickColor: Color = activeTrackColor.copy(alpha = 0.54f),
        disabledActiveTickColor: Color = activeTickColor.copy(alpha = 0.12f),
        disabledInactiveTickColor: Color = disabledInactiveTrackColor.copy(alpha = 0.12f)
    ): SliderColors {
        // The arguments are positional, so their order must match the DefaultSliderColors
        // constructor.
        val sliderColors = DefaultSliderColors(
            thumbColor,
            disabledThumbColor,
            activeTrackColor,
            inactiveTrackColor,
            disabledActiveTrackColor,
            disabledInactiveTrackColor,
            activeTickColor,
            inactiveTickColor,
            disabledActiveTickColor,
            disabledInactiveTickColor,
        )
        return sliderColors
    }
}
