package com.fenvaro.camera.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.material.Icon
import com.fenvaro.camera.core.CameraIcons

private class CameraSwitchIconContent(
    private val tint: Color,
    private val cameraTopMenuBaState: State<Boolean>
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Skips this body when the composer reports unchanged inputs and can skip; otherwise the
        // icon is drawn.
        if ((changed and 0b1011 != 2) || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1897146129,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.RecordVideoTopMenu.<anonymous>.<anonymous> (CameraViewfinderBar.kt:176)"
                )
            }
            // Separate replaceable groups keep the Image and Icon branches from sharing slot state
            // when the flag flips.
            if (cameraTopMenuBaState.value) {
                composer.startReplaceableGroup(134282444)
                // Image draws the painter untinted; only the Icon branch below applies tint.
                Image(
                    painter = painterResource(id = CameraIcons.cameraSwitch),
                    contentDescription = "Camera Switch",
                    modifier = Modifier.wrapContentSize()
                )
                composer.endReplaceableGroup()
            } else {
                composer.startReplaceableGroup(134282707)
                Icon(
                    painter = painterResource(id = CameraIcons.cameraSwitch),
                    contentDescription = "Camera Switch",
                    modifier = Modifier
                        .wrapContentSize(),
                    tint = tint
                )
                composer.endReplaceableGroup()
            }
            // Closes the trace section opened above, after either branch.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
