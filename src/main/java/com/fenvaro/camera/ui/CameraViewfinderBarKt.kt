package com.fenvaro.camera.ui

import android.widget.Toast
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.constraintlayout.compose.ConstraintLayout
import com.fenvaro.camera.core.RecordState
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.core.StringIds
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup
import com.fenvaro.photos.selrolia.LutFilter
import com.fenvaro.photos.selrolia.LutFilterGroup

@Composable
fun RecordVideoTopMenu(
    recordingState: RecordState?,
    recordGroupValue: MutableState<ArrayList<Float>>
) {
    val uiViewModel: CameraUiViewModel = viewModel()
    val preferenceGroup by uiViewModel.preferenceGroup.observeAsState()
    // Defaults to false, so both icons stay white until the first emission.
    val cameraTopMenuBaState by uiViewModel.cameraTopMenuBa.observeAsState(false)
    val tint = Color(0xFF191919)
    // The revert is armed by the first tap and done by the second, as on the bottom bar.
    val revertState = remember { mutableStateOf(false) }
    // Nothing is drawn until preferenceGroup emits, because observeAsState without an initial
    // value starts as null.
    if (preferenceGroup == null) {
        return
    }
    val modifier =
        Modifier
            .fillMaxWidth()
            .height(CameraDimens.topMenuBarHeight)
            .padding(start = 15.dp, end = 15.dp)
            .animateContentSize()
    ConstraintLayout(modifier = modifier) {
        // Both refs are created even when the revert button is hidden. The menu button is anchored
        // only to the parent end, so its position does not depend on the revert button.
        val (revertRef, menuRef) = createRefs()
        // Reverting a recorded segment is only offered while paused or already reverting
        if (recordingState == RecordState.Paused || recordingState == RecordState.Revert) {
            IconButton(
                onClick = BottomBar.RevertClickAction(recordGroupValue, revertState, uiViewModel),
                modifier = Modifier
                    .wrapContentSize()
                    .constrainAs(revertRef) {
                        start.linkTo(parent.start)
                        centerVerticallyTo(parent)
                    }
            ) {
                Icon(
                    imageVector = Icons.Filled.Delete,
                    contentDescription = null,
                    tint = if (cameraTopMenuBaState) tint else Color.White
                )
            }
        }
        IconButton(
            onClick = { uiViewModel.updateCameraTopMenuBa(!cameraTopMenuBaState) },
            modifier = Modifier
                .wrapContentSize()
                .padding(start = 7.dp)
                .constrainAs(menuRef) {
                    end.linkTo(parent.end)
                    centerVerticallyTo(parent)
                }
        ) {
            Icon(
                imageVector = Icons.Filled.Settings,
                contentDescription = null,
                tint = if (cameraTopMenuBaState) tint else Color.White
            )
        }
    }
}

@Composable
fun SavePhotoOrVideoToast() {
    val singleLiveEvent: CameraUiViewModel = viewModel()
    val observeAsState = singleLiveEvent.captureOrVideoFinish.observeAsState(false)
    val remember = remember(observeAsState.value) { mutableStateOf(observeAsState.value) }.value
    // The initial value is false, so no toast appears before captureOrVideoFinish first emits true.
    if (!remember) return
    val shutterMode = singleLiveEvent.shutterMode.value
    Toast.makeText(
        LocalContext.current,
        stringResource(
            if (shutterMode == HomeTab.Video) StringIds.videoSaved
            else StringIds.photoSaved
        ),
        Toast.LENGTH_SHORT
    ).show()
    singleLiveEvent.updateCaptureOrVideoFinish(false)
}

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
    val size = cameraUiViewModel.previewSize.observeAsState().value
    // Falls back to a square area until the preview size has been observed.
    val radio = size?.let { previewAspectRatio(it) } ?: 1f
    val shutterMode = cameraUiViewModel.shutterMode.value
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
        // check returns early, so the callback and video start are not repeated. The countdown
        // flag comes down as it does when a timer reaches zero, so the next tap shoots again.
        takePhotoShotModeState.value = false
        cameraUiViewModel.updateCountDownTimer(false)
    }
}

/** Menu toast text that hides itself after a timer. */
@Composable
fun ShowMenuToastContent() {
    val cameraUiViewModel: CameraUiViewModel = viewModel()
    val mClickMenu = cameraUiViewModel.clickMenu.observeAsState(false)
    if (!mClickMenu.value) return
    val mClickMenuString = cameraUiViewModel.clickMenuString.observeAsState()
    // Starts true, since the early return above already excludes false.
    val clickMenuState = remember { mutableStateOf(mClickMenu.value) }
    SideEffect {
        animateValue(onFinishListener = { clickMenuState.value = false })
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

// Helpers that read compose state values.
private fun readModeValue(
    state: State<HomeTab>,
): HomeTab = state.value

private fun readSelectedTab(
    state: State<HomeTab>,
): HomeTab = state.value

/**
 * Unlike the other helpers, this returns the held offset packed into one Long (x in the high
 * 32 bits, y in the low ones), not the offset itself.
 */
private fun readLongValue(
    state: MutableState<Offset>,
): Long = (java.lang.Float.floatToRawIntBits(state.value.x).toLong() shl 32) or
    (java.lang.Float.floatToRawIntBits(state.value.y).toLong() and 0xFFFFFFFFL)

private fun readPreferenceGroupValue(
    state: State<PreferenceGroup>,
): PreferenceGroup = state.value

private fun readPreferenceGroup(
    state: State<PreferenceGroup>,
): PreferenceGroup = state.value

private fun readBooleanValue(
    state: State<Boolean>,
): Boolean = state.value

private fun readFlagValue(
    state: State<Boolean>,
): Boolean = state.value

private fun readItemValue(
    state: State<BottomState>,
): BottomState = state.value

private fun readFilterGroups(
    state: State<List<LutFilterGroup>>,
): List<LutFilterGroup> = state.value

private fun readLutFilter(
    state: State<LutFilter>,
): LutFilter = state.value

private fun readFloatValue(
    state: State<Float>,
): Float = state.value

private fun readIntValue(
    state: State<Int>,
): Int = state.value

/**
 * Returns the stored callback without invoking it; the caller supplies the Offset argument.
 */
private fun readCallbackValue(
    state: State<(Offset) -> Unit>,
): (Offset) -> Unit = state.value

/**
 * Same body as readBooleanValue and readFlagValue, so all three give the same result for one
 * state.
 */
private fun readFlagValueAlt(
    state: State<Boolean>,
): Boolean = state.value
