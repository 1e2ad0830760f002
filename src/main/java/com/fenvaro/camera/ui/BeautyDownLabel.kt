/*
 * Draws the CameraIcons.beautyDown icon at its own intrinsic size, with a tint chosen from one
 * boolean flag.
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
internal fun BeautyDownLabel(cameraFinderTranslateStates: Boolean) {
    // True gives a white tint and false a black one; the content description is a fixed English
    // string, not a string resource.
    Icon(
        painter = painterResource(CameraIcons.beautyDown),
        contentDescription = "Beauty Down",
        tint = if (cameraFinderTranslateStates) Color.White else Color.Black,
        modifier = Modifier.wrapContentSize()
    )
}
