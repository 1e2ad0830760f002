/*
 * Renders icon i of a popup preference, using the preference title as the accessibility
 * description for every choice.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.fenvaro.camera.fa.prefs.PopupIconsPreference

/**
 * One icon of a popup preference's choices; the selected one is highlighted.
 */
@Composable
internal fun PopupIconContent(
    iconResId: Int,
    preference: PopupIconsPreference,
    i: Int
) {
    // A null title leaves the icon without a content description.
    val description = preference.title?.toString()
    Icon(
        painter = painterResource(id = iconResId),
        contentDescription = description,
        modifier = Modifier.wrapContentSize(),
        tint = if (preference.valueIndex == i) {
            Color(0xFFFE52AA)
        } else {
            Color.White.copy(alpha = LocalContentAlpha.current)
        }
    )
}
