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

    fun bottomButtonSize(): Dp = 40.dp

    fun controllerBarHeight(): Dp = 120.dp

    fun tabRowHeight(): Dp = 40.dp

    fun modeBarHeight(): Dp = 48.dp

    fun modeTabHeight(): Dp = 40.dp
}
