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

@Composable
fun RecordVideoTopMenu(
    recordingState: RecordState?,
    recordGroupValue: MutableState<ArrayList<Float>>
) {
    val uiViewModel: CameraUiViewModel = viewModel()
    val preferenceGroup by uiViewModel.preferenceGroup2.observeAsState()
    // Defaults to false, so both icons stay white until the first emission.
    val cameraTopMenuBaState by uiViewModel.cameraTopMenuBa.observeAsState(false)
    val tint = Color(0xFF191919)
    // Nothing is drawn until preferenceGroup2 emits, because observeAsState without an initial
    // value starts as null.
    if (preferenceGroup == null) {
        return
    }
    val modifier =
        Modifier
            .fillMaxWidth()
            .height(topMenuHeight)
            .padding(start = 15.dp, end = 15.dp)
            .animateContentSize()
    ConstraintLayout(modifier = modifier) {
        // Both refs are created even when the revert button is hidden. The menu button is anchored
        // only to the parent end, so its position does not depend on the revert button.
        val (revertRef, menuRef) = createRefs()
        // Reverting a recorded segment is only offered while paused or already reverting
        if (recordingState == RecordState.Paused || recordingState == RecordState.Revert) {
            IconButton(
                onClick = { uiViewModel.revertRecordGroup(recordGroupValue) },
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
            onClick = { uiViewModel.toggleTopMenu() },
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
    val observeAsState = singleLiveEvent.touchScreen.observeAsState(false)
    val remember = remember(observeAsState) { mutableStateOf(observeAsState.value) }.value
    // The initial value is false, so no toast appears before touchScreen first emits true.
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
