package com.fenvaro.camera.ui

import android.view.TextureView
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayout
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
import com.fenvaro.camera.ui.viewevent.ViewEvent

/**
 * The viewfinder layer: the preview, with the guideline, the countdown, the focus box and the
 * brightness slider laid over it.
 */
@Composable
fun CameraScreenContent(
    modifier: Modifier = Modifier,
    screenWidthValue: Int,
    screenHeightValue: Int,
    startView: MutableState<Boolean>,
    stListener: TextureView.SurfaceTextureListener,
    prefsDataStore: WrapPreferenceDataStore?,
    takePhotoShotModeState: MutableState<Boolean>,
    onFlashCoverStateClicked: (Boolean) -> Unit,
    focusState: FocusState2,
    bottomState: BottomState,
    onBottomStateChanged: (BottomState) -> Unit,
    cameraUiVM: CameraUiViewModel,
) {
    ConstraintLayout(modifier) {
        // All constraints below refer to the preview's reference.
        val (start, top, end, bottom, slider) = createRefs()

        ViewFinderAndroidView(
            Modifier.fillMaxWidth()
                .animateContentSize { _, _ -> }
                .constrainAs(start) { },
            screenWidthValue, screenHeightValue, startView, stListener
        )
        ViewFinderGuideline(
            Modifier.constrainAs(top) { centerTo(start) },
            prefsDataStore
        )
        SelectedViewFinderCountDownTimeView(
            Modifier.constrainAs(end) { centerTo(start) },
            takePhotoShotModeState, prefsDataStore, onFlashCoverStateClicked
        )
        // Outside BottomState.Main, a tap only switches back to Main and is not sent
        // as a focus tap. On Main, it is dropped when viewEvent holds null.
        FocusUiAndBrightSliderView(
            Modifier.constrainAs(bottom) { centerVerticallyTo(start) },
            focusState
        ) { offset ->
            if (bottomState != BottomState.Main) {
                onBottomStateChanged(BottomState.Main)
            } else {
                cameraUiVM.viewEvent.value?.handle(ViewEvent.OnTouchFocusSingleTap(offset))
            }
        }
        BrightSliderView(Modifier.constrainAs(slider) { centerVerticallyTo(start) })
    }
}
