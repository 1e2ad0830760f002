package com.fenvaro.camera.ui

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.core.HomeTab

/**
 * The editor mode bar's tabs. Each tab gets its own TabClickAction bound to its index. Exactly one
 * tab is marked selected only while the state holds an in-range index; otherwise none is.
 */
@Composable
fun TabRowContent(
    tabs: List<HomeTab>,
    tabsState: MutableState<Int>,
    cameraUiVM: CameraUiViewModel
) {
    tabs.forEachIndexed { index, _ ->
        CameraTab(
            tabsState.value == index,
            TabClickAction(index, cameraUiVM, tabs, tabsState),
            Modifier.fillMaxHeight().width(58.dp),
            text = { TabLabelContent(index, tabsState) }
        )
    }
}
