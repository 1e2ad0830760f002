/*
 * Read-only holder over Compose State values for a shutter and foil. Each public property
 * delegates to its State, so a read returns the current value and, inside composition, subscribes
 * the reader to changes.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.Dp

class ShutterFoilState(
    shutterSize: State<Dp>,
    private val shutterOffsetY: State<Dp>,
    foilSize: State<Dp>,
    foilAlpha: State<Float>
) {

    val foilAlpha: Float by foilAlpha

    val foilSize: Dp by foilSize

    val shutterSize: Dp by shutterSize

}
