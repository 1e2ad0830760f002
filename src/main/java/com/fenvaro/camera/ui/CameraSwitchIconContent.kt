/*
 * Draws the camera-switch icon in one of two ways, chosen by a Boolean state. When the state is
 * true it is an Image that keeps the drawable's own colors. Otherwise it is an Icon tinted with
 * the given color, which defaults to the ambient content color.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.fenvaro.camera.core.CameraIcons

@Composable
internal fun CameraSwitchIconContent(
    cameraTopMenuBaState: State<Boolean>,
    tint: Color = LocalContentColor.current
) {
    // Reading the State here makes this composable recompose whenever the flag flips.
    if (cameraTopMenuBaState.value) {
        Image(
            painter = painterResource(id = CameraIcons.cameraSwitch),
            contentDescription = "Camera Switch",
            modifier = Modifier.wrapContentSize()
        )
    } else {
        Icon(
            painter = painterResource(id = CameraIcons.cameraSwitch),
            contentDescription = "Camera Switch",
            modifier = Modifier.wrapContentSize(),
            tint = tint
        )
    }
}
