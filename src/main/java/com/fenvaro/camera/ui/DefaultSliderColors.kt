/*
 * Slider color set that holds ten fixed colors and picks one from the enabled and active flags.
 * Each picker wraps its choice in rememberUpdatedState, so callers read a State whose value
 * changes when the flags change across recompositions. equals and hashCode compare all ten colors,
 * so two instances built from the same colors are interchangeable.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

/**
 * Colors come in enabled and disabled pairs: one for the thumb, two each for the track and tick in
 * active and inactive form.
 */
internal class DefaultSliderColors(private val thumbColor: Color, private val disabledThumbColor: Color, private val activeTrackColor: Color, private val inactiveTrackColor: Color, private val disabledActiveTrackColor: Color, private val disabledInactiveTrackColor: Color, private val activeTickColor: Color, private val inactiveTickColor: Color, private val disabledActiveTickColor: Color, private val disabledInactiveTickColor: Color) : SliderColors {
    @Composable
    override fun thumbColor(
        enabled: Boolean
    ): State<Color> {
        // The thumb has no active state, so only the enabled flag matters.
        return rememberUpdatedState(if (enabled) this.thumbColor else this.disabledThumbColor)
    }

    @Composable
    override fun tickColor(
        enabled: Boolean,
        active: Boolean
    ): State<Color> {
        // Enabled is checked first. For example, enabled=false and active=true falls past both
        // earlier branches to disabledActiveTickColor.
        return rememberUpdatedState(
            when {
                enabled -> if (active) this.activeTickColor else this.inactiveTickColor
                !active -> this.disabledInactiveTickColor
                else -> this.disabledActiveTickColor
            }
        )
    }

    @Composable
    public override fun trackColor(
        enabled: Boolean,
        active: Boolean
    ): State<Color> {
        // Uses the same flag mapping as tickColor, applied to the four track colors.
        return rememberUpdatedState(
            when {
                enabled -> if (active) this.activeTrackColor else this.inactiveTrackColor
                !active -> this.disabledInactiveTrackColor
                else -> this.disabledActiveTrackColor
            }
        )
    }

    /**
     * Value equality over all ten colors.
     */
    public override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            // Requiring the same runtime class means a subclass instance never equals a
            // DefaultSliderColors.
            other == null || this::class != other::class -> false
            else -> {
                // The cast cannot fail, because the class check above has already passed.
                val defaultSliderColors = other as DefaultSliderColors
                if (this.thumbColor != defaultSliderColors.thumbColor || this.disabledThumbColor != defaultSliderColors.disabledThumbColor)
                    false
                else if (this.activeTrackColor != defaultSliderColors.activeTrackColor || this.inactiveTrackColor != defaultSliderColors.inactiveTrackColor)
                    false
                else if (this.disabledActiveTrackColor != defaultSliderColors.disabledActiveTrackColor
                    || this.disabledInactiveTrackColor != defaultSliderColors.disabledInactiveTrackColor)
                    false
                else if (this.activeTickColor == defaultSliderColors.activeTickColor)
                    if (this.inactiveTickColor == defaultSliderColors.inactiveTickColor)
                        if (this.disabledActiveTickColor == defaultSliderColors.disabledActiveTickColor)
                            this.disabledInactiveTickColor == defaultSliderColors.disabledInactiveTickColor
                        else
                            false
                    else
                        false
                else
                    false
            }
        }
    }

    public override fun hashCode(): Int {
        // Folds all ten color hashes in the same order with the multiplier 31. It uses the same
        // fields as equals, so equal instances hash alike.
        return ((((((((this.thumbColor.hashCode() * 31 + this.disabledThumbColor.hashCode()) * 31 + this.activeTrackColor.hashCode()) * 31 + this.inactiveTrackColor.hashCode()
        ) * 31 + this.disabledActiveTrackColor.hashCode()) * 31 + this.disabledInactiveTrackColor.hashCode()
        ) * 31 + this.activeTickColor.hashCode()) * 31 + this.inactiveTickColor.hashCode()) * 31 + this.disabledActiveTickColor.hashCode()
        ) * 31 + this.disabledInactiveTickColor.hashCode()
    }
}
