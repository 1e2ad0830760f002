/*
 * Defines slider colors: each composable returns a State<Color> chosen by the enabled flag and,
 * for the track and ticks, by whether that part is active.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

interface SliderColors {
    @Composable
    fun thumbColor(enabled: Boolean): State<Color>

    @Composable
    fun trackColor(enabled: Boolean, active: Boolean): State<Color>

    @Composable
    fun tickColor(enabled: Boolean, active: Boolean): State<Color>

}
