/*
 * Wraps content in MaterialTheme with the shared typography and shapes. It chooses the dark or
 * light color scheme from the system setting unless the caller passes darkTheme.
 */
package com.fenvaro.camera.fa.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val darkColorScheme = darkColors(
    primary = primary,
    primaryVariant = secondary,
    secondary = background
)
/**
 * The light scheme uses white as its primary color. Color slots not named here keep the Material
 * light defaults.
 */
private val lightColorScheme = lightColors(
    primary = Color.White,
    primaryVariant = secondary,
    secondary = background
)

@Composable
fun CameraFaceArTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Positional arguments follow MaterialTheme's order of colors, typography, shapes and content.
    MaterialTheme(
        if (darkTheme) darkColorScheme else lightColorScheme,
        typography,
        shapes,
        content
    )
}
