/*
 * Draws the beauty-recover icon, white when cameraFinderTranslateStates is true and black
 * otherwise, dimmed to 0.3 alpha when allBeautyState is true.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.fenvaro.camera.core.CameraIcons

@Composable
internal fun BeautyRecoverIcon(cameraFinderTranslateStates: Boolean, allBeautyState: Boolean) {
    // Example: true, true gives white at 0.3 alpha, while false, false gives fully opaque black.
    val color = Color(if (cameraFinderTranslateStates) 0xFFFFFFFF else 0xFF000000).copy(alpha = if (allBeautyState) 0.3f else 1f)
    Icon(
        painter = painterResource(id = CameraIcons.beautyRecover),
        contentDescription = "Beauty Recover",
        modifier = Modifier.wrapContentSize(),
        tint = color
    )
}
