/*
 * Theme color constants, built from packed ARGB values and used by the Material color schemes.
 */
package com.fenvaro.camera.fa.ui.theme

import androidx.compose.ui.graphics.Color

val primary = Color(4290479868)
private val accent = Color(4284612846)
val secondary = Color(4281794739)
val background = Color(4278442693)
val surface = Color(4293256677)
