/*
 * Material typography that overrides only body1 and button, so every other text style keeps the
 * Material defaults. Body text is white, 16sp and normal weight. Button text is 12sp, medium
 * weight and centered.
 */
package com.fenvaro.camera.fa.ui.theme

import androidx.compose.material.Typography
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/**
 * The button style sets no color, so its text color is resolved where it is drawn.
 */
val typography = Typography(
    body1 = TextStyle(
        color = Color.White,
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp
    ),
    button = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp,
        textAlign = TextAlign.Center
    )
)
