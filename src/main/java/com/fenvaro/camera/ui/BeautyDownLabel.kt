package com.fenvaro.camera.ui

import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.fenvaro.camera.core.CameraIcons

/**
 * Beauty-down icon tinted white when cameraFinderTranslateStates is true and black otherwise.
 */
private class BeautyDownLabel(
    private val cameraFinderTranslateStates: Boolean
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skips recomposition when the change flags match and the composer allows skipping.
        if ((changed and 11) == 2 && composer.skipping)
            composer.skipToGroupEnd()
        else {
            if (isTraceInProgress())
                traceEventStart(740346290, changed, -1,
                    "com.fenvaro.camera.fa.ui.BeautyBottomDownAndRecover.<anonymous>.<anonymous> (BottomOverlayPanel.kt:2076)")
            // wrapContentSize lets the icon take its own preferred size.
            Icon(
                painter = painterResource(CameraIcons.beautyDown),
                contentDescription = "Beauty Down",
                tint = if (cameraFinderTranslateStates) Color.White else Color.Black,
                modifier = Modifier.wrapContentSize()
            )
            if (isTraceInProgress())
                traceEventEnd()
        }
    }
}
