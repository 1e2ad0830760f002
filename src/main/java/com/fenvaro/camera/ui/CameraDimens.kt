package com.fenvaro.camera.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Sizes shared by the camera screen's bars and panels.
 */
object CameraDimens {
    val filterCornerSize: Dp = 6.dp
    val filterItemSize: Dp = 56.dp
    val menuItemHeight: Dp = 48.dp
    val topMenuBarHeight: Dp = 48.dp
    val camBottomPadding: Dp = 16.dp
    val cameraBottomMargin: Dp = 24.dp
    val transformFinderOffset: Dp = 12.dp
    val captureShutterSize: Dp = 72.dp

    fun padding(): Dp = 12.dp

    /** Holds the beauty panel's pills: 20dp inset, 10dp padding each side and the 58dp close pill. */
    fun bottomButtonSize(): Dp = 100.dp

    fun controllerBarHeight(): Dp = 120.dp

    fun tabRowHeight(): Dp = 40.dp

    fun modeBarHeight(): Dp = 48.dp

    fun modeTabHeight(): Dp = 40.dp
}
