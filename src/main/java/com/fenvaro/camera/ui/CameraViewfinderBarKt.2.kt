package com.fenvaro.camera.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

/** Shows the countdown before a shot, or starts the shot at once when no timer is set. */
@Composable
fun SelectedViewFinderCountDownTimeView(
    modifier: Modifier,
    takePhotoShotModeState: MutableState<Boolean>,
    prefsDataStore: WrapPreferenceDataStore?,
    onFlashCoverStateClicked: (Boolean) -> Unit = {}
) {
    if (!takePhotoShotModeState.value) return
    if (prefsDataStore == null) return
    val timeSelectResArr = prefsDataStore.getString("pref_camera_timer_key", "0") ?: "0"

    val cameraUiViewModel: CameraUiViewModel = viewModel()
    val size = cameraUiViewModel.getPreviewSize().observeAsState().value
    // Falls back to a square area until the preview size has been observed.
    val radio = size?.aspectRatio() ?: 1f
    val shutterMode = cameraUiViewModel.getShutterMode().value
    // The timer preference must parse as an integer; "0" (also the default when unset) means no
    // countdown.
    if (Integer.parseInt(timeSelectResArr) != 0) {
        ViewFinderCountDownTimeView(
            modifier = modifier.aspectRatio(radio).fillMaxWidth(),
            Integer.parseInt(timeSelectResArr),
            takePhotoShotModeState,
            onFlashCoverStateClicked
        )
    } else {
        onFlashCoverStateClicked.invoke(true)
        // Video recording is only started here when the current shutter mode is the video tab.
        if (shutterMode == HomeTab.Video) {
            cameraUiViewModel.updateStartVideo(true)
        }
        // Clearing the flag is what makes this a one-shot: on the next recomposition the first
        // check returns early, so the callback and video start are not repeated.
        takePhotoShotModeState.value = false
    }
}

/** Menu toast text that hides itself after a timer. */
@Composable
fun ShowMenuToastContent() {
    val cameraUiViewModel: CameraUiViewModel = viewModel()
    val mClickMenu = cameraUiViewModel.getClickMenu().observeAsState(false)
    if (!mClickMenu.value) return
    val mClickMenuString = cameraUiViewModel.getClickMenuString().observeAsState()
    // Starts true, since the early return above already excludes false.
    val clickMenuState = remember { mutableStateOf(mClickMenu.value) }
    SideEffect {
        TimerDisposableEffect(onFinish = { clickMenuState.value = false })
    }
    // Once the local timer has flipped to false, the view model's click-menu flag is reset, and
    // the early return above then hides the toast.
    if (!clickMenuState.value) {
        cameraUiViewModel.updateClickMenu(false)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(top = 250.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val value = mClickMenuString.value
        Text(
            text = value ?: "",
            modifier = Modifier.wrapContentSize(),
            color = Color(0xFFFFFFFF),
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = TextStyle(
                shadow = Shadow(color = Color(0x80191919), blurRadius = 0.2f)
            )
        )
    }
}
