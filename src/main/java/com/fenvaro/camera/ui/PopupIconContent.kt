package com.fenvaro.camera.ui

import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.fenvaro.camera.fa.prefs.PopupIconsPreference

private class PopupIconContent(
    private val iconResId: Int,
    private val preference: PopupIconsPreference,
    private val i: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Skips this body when the composer reports unchanged inputs and can skip.
        if ((changed and 0b1011 != 2) || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -311885811,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.TopMenuIconsPopup.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CameraViewfinderBar.kt:1395)"
                )
            }
            // Every entry of this preference shares the same title as its description.
            val description = preference.title
            Icon(
                painter = painterResource(id = iconResId),
                contentDescription = description,
                modifier = Modifier.wrapContentSize(),
                tint = if (preference.valueIndex == i) {
                    // Only the entry whose index equals the selected index gets this highlight
                    // colour.
                    Color(0xFFFE52AA)
                } else {
                    // Unselected icons are white, scaled by the surrounding content alpha.
                    Color.White.copy(alpha = LocalContentAlpha.current)
                }
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
