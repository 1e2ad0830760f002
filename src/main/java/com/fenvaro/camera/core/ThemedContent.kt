/*
 * Wraps the main camera screen in CameraFaceArTheme, passing false as its first argument.
 */
package com.fenvaro.camera.core

import androidx.compose.runtime.Composable
import com.fenvaro.camera.fa.ui.theme.CameraFaceArTheme

@Composable
internal fun ThemedContent(activity: CameraActivity) {
    CameraFaceArTheme(false) {
        MainScreenContent(activity)
    }
}
