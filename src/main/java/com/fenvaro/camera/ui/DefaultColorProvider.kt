/*
 * Color provider that returns white each time it is invoked.
 */
package com.fenvaro.camera.ui

import androidx.compose.ui.graphics.Color

private object DefaultColorProvider : () -> Color {
    override fun invoke(): Color = Color.White
}
