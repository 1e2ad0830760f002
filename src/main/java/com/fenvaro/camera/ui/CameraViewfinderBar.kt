package com.fenvaro.camera.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.n
import androidx.compose.foundation.layout.w
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.center
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenvaro.camera.fa.prefs.PopupIconsPreference
import com.fenvaro.camera.fa.ui.theme.CameraShapes
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.lib.cameracompat.preferences.CameraPreference
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup

@Composable
fun TopMenuGroup(
    modifier: Modifier,
    itemModifier: Modifier = Modifier,
    prefsGroup: PreferenceGroup,
    withTitle: Boolean,
    onClick: (CameraPreference<Any>) -> Unit = {}
) {
    Row(modifier) {
        for (index in 0 until prefsGroup.size()) {
            val menuPref = prefsGroup[index]
            // Only enabled preferences get an item
            if (menuPref != null && menuPref.isEnable) {
                // Each item gets weight 1f, so enabled items split the row width equally.
                topMenuItem(
                    modifier = Modifier.then(itemModifier).weight(1f),
                    preference = menuPref,
                    withTitle = withTitle,
                    icon = { pref, isPopupShow ->
                        if (pref is PopupIconsPreference) {
                            // Other preference types show no popup when tapped.
                            TopMenuIconsPopup(pref, isPopupShow)
                        }
                    },
                    onClick = { onClick(it) }
                )
            }
        }
    }
}

@Composable
fun TopMenuIconsPopup(preference: PopupIconsPreference, isPopupShow: MutableState<Boolean>) {
    // Returning before viewModel() and BackPressHandler means the back-press hook is registered
    // only while the popup is showing.
    if (!isPopupShow.value){
        return
    }
    val cameraUiVM: CameraUiViewModel = viewModel()
    // Back press and dismiss both clear the local flag and the view model's popup state, so the
    // two never disagree.
    BackPressHandler {
        isPopupShow.value = false
        cameraUiVM.updateMenuPopup(false)
    }
    // Centers the popup horizontally in the window, 36px below the anchor
    val popupPositionProvider = object : PopupPositionProvider {
        override fun calculatePosition(
            anchorBounds: IntRect,
            windowSize: IntSize,
            layoutDirection: LayoutDirection,
            popupContentSize: IntSize
        ): IntOffset {
            val x = windowSize.center.x - popupContentSize.center.x
            // With a 1080px-wide window and a 400px-wide popup, x is 540 - 200 = 340, so the popup
            // stays centered however wide the anchor is.
            return IntOffset(x, anchorBounds.a() + 36)
        }
    }
    Popup(popupPositionProvider = popupPositionProvider, onDismissRequest = {
        isPopupShow.value = false
        cameraUiVM.updateMenuPopup(false)
    }, properties = PopupProperties(focusable = true)) {
        Column(
            modifier = Modifier.background(
                color = Color(0xB3000000),
                shape = CameraShapes.shapes.c()
            ),
            verticalArrangement = Arrangement.b(),
            horizontalAlignment = Alignment.f()
        ) {
            Row(
                modifier = Modifier.background(
                    color = Color.f()
                )
            ) {
                // The icon's position in iconIds is the value stored in the preference, so
                // reordering iconIds changes saved values.
                preference.iconIds.forEachIndexed { index, iconId ->
                    IconButton(onClick = {
                        preference.value = index
                        cameraUiVM.setValuePreference(preference)
                        isPopupShow.value = false
                    }, modifier = Modifier.w(72.5.dp).n(popupItemSize)) {
                        // The selected icon is both highlighted and disabled, so tapping the
                        // current choice does nothing.
                        MenuIconStatusComponent(
                            iconRes = iconId,
                            status = preference.value == index,
                            disable = preference.value == index
                        )
                    }
                }
            }
        }
    }
}
