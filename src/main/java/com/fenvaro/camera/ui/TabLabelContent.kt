/*
 * Renders one tab's title, picking the string by index and styling it by whether tabsState holds
 * that index.
 */
package com.fenvaro.camera.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.fenvaro.camera.core.CameraStrings

@Composable
fun TabLabelContent(index: Int, tabsState: MutableState<Int>) {
    // Only indexes 0 and 1 have their own titles. Any other index, whether negative or above 2,
    // gets THIRD_TAB_TITLE.
    val itemTitle = if (index == 0) {
        CameraStrings.FIRST_TAB_TITLE
    } else if (index == 1) {
        CameraStrings.SECOND_TAB_TITLE
    } else {
        CameraStrings.THIRD_TAB_TITLE
    }
    // The selected tab is drawn opaque and with the emphasized weight
    Text(
        stringResource(itemTitle),
        fontSize = 17.sp,
        maxLines = 1,
        style = TextStyle(
            color = if (tabsState.value == index) Color(0xFF191919) else Color(0x80191919),
            fontWeight = if (tabsState.value == index) FontWeight.SemiBold else null,
            shadow = Shadow(color = Color(0xFF000000), blurRadius = 0.0f)
        )
    )
}
