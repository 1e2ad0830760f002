package com.fenvaro.camera.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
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
import com.fenvaro.camera.core.ShutterMode
import com.fenvaro.camera.fa.ui.theme.CameraShapes
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup

@SuppressLint("RememberReturnType")
@Composable
internal fun TopMenuMoreOptionsPopup(
    moreOptions: PreferenceGroup,
    isPopupShow: MutableState<Boolean>
) {
    if (!isPopupShow.value) return

    val uiViewModel: CameraUiViewModel = viewModel()

    // Back press and dismiss both clear the local flag and the view model flag, so the two stay in
    // step.
    BackPressHandler {
        isPopupShow.value = false
        uiViewModel.updateMenuPopup(false)
    }

    val offsetXState = remember { mutableStateOf(0) }
    val offsetXStateToDp = remember { mutableStateOf(0.dp) }

    // 定义 PopupPositionProvider
    val popupProvider = object : PopupPositionProvider {
        override fun calculatePosition(
            anchorBounds: IntRect,
            windowSize: IntSize,
            layoutDirection: LayoutDirection,
            popupContentSize: IntSize
        ): IntOffset {
            // 计算弹窗的 x 坐标，使其水平居中
            val x = windowSize.center.x - popupContentSize.center.x
            // Stores the x computed at layout time so the popup content can convert it to dp.
            offsetXState.value = x
            // 弹窗的 y 坐标位于锚点下方
            val y = anchorBounds.top + 36
            // The 36 is in pixels, because IntOffset is in pixels.
            return IntOffset(x, y)
        }
    }

    // 定义固定的弹窗属性
    val properties = PopupProperties(
        focusable = true,
    )
    Popup(
        popupPositionProvider = popupProvider,
        onDismissRequest = {
            isPopupShow.value = false
            uiViewModel.updateMenuPopup(false)
        },
        properties = properties,
    ) {
        offsetXStateToDp.value = with(LocalDensity.current){
            offsetXState.value.toDp()
        }
        Column(
            modifier = Modifier
                .background(
                    Color(0xB3000000),
                    shape = CameraShapes.shapes.medium
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier.background(Color(0x00FFFFFF))
            ) {
                // The cast throws if the key is missing or is not a group.
                TopMenuGroup(
                    Modifier
                        .width(290.dp)
                        .height(CameraDimens.menuItemHeight),
                    Modifier.height(CameraDimens.menuItemHeight),
                    moreOptions.findPreference("pref_photo_more_assemble_key") as PreferenceGroup,
                    true,
                )
            }
        }
    }
}

@Composable
fun TotalTakeCaptureFlashCoverView(
    prefsDataStore: WrapPreferenceDataStore?,
    cameraFlashModeState: MutableState<Boolean>
) {
    prefsDataStore ?: return

    if (!cameraFlashModeState.value) return

    val uiViewModel: CameraUiViewModel = viewModel()

    // Reads 1 until the LiveData emits, so the first composition uses timer 1.
    val timerSeconds = uiViewModel.getTimerSeconds().observeAsState(1)
    // Read once per composition, not observed. Null falls back to Photo.
    val shutterMode = uiViewModel.shutterMode.value ?: ShutterMode.Photo

    val frontFlashMode =
        prefsDataStore.getString("pref_camera_front_flash_mode_key", "0")

    // Counts as timing unless the timer is 0, or is 1 while the front flash mode contains "0".
    // With timer 3 it is true; with timer 1 and mode "0" it is false; with timer 1 and mode "1" it
    // is true.
    val isTiming = timerSeconds.value != 0 && (timerSeconds.value != 1 || !frontFlashMode.contains("0"))

    if (isTiming && shutterMode != ShutterMode.Video) {
        takeCaptureFlashCoverView(cameraFlashModeState)
    } else {
        // Runs during composition. Clearing the flag recomposes, and the check above then returns
        // early, so Retry is sent once per raised flag.
        uiViewModel.getViewEvent().value?.handle(ViewEvent.Retry)
        cameraFlashModeState.value = false
    }
}
