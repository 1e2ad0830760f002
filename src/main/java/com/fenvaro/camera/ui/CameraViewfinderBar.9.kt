package com.fenvaro.camera.ui

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.core.R
import com.fenvaro.camera.fa.ui.theme.CameraColors
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.adorn.utils.BrightnessUtils
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.google.accompanist.systemuicontroller.rememberSystemUiController

@Composable
fun SystemUiChange() {
    val viewModel: CameraUiViewModel = viewModel()
    val systemUiController = rememberSystemUiController()
    val radio by viewModel.startRadio.observeAsState(false)
    val bottomVisibleState by viewModel.bottomState.observeAsState(BottomState.Main)
    val isFinder by viewModel.camFinderTrans.observeAsState(false)
    val shutterMode by viewModel.shutterMode.observeAsState(HomeTab.Photo)
    // Captured once from the first startRadio value; later emissions do not change radioState
    // because remember has no key.
    val radioState = remember { mutableStateOf(radio) }

    val startRadioStatusColor = when (radioState.value) {
        true -> CameraColors.surface
        false -> Color.Unspecified
    }
    // Navigation bar colour: the editor colour, a dim scrim over the viewfinder, or none
    val startRadioColor = if (shutterMode == HomeTab.Editor) {
        colorResource(id = R.color.editor_bar_background)
    } else {
        when (radioState.value) {
            true -> CameraColors.surface
            false -> if (bottomVisibleState != BottomState.Main) {
                if (isFinder) {
                    // Alpha 0x99 is 153/255, about 60% opaque black.
                    Color(0x99000000)
                } else {
                    Color.Unspecified
                }
            } else {
                Color.Unspecified
            }
        }
    }
    // These transforms ignore their input, so when dark icons are unsupported the bar keeps the
    // chosen colour instead of a darkened one.
    val blackScrimmed: (Color) -> Color = { startRadioColor }
    val blackScrimmedStatus: (Color) -> Color = { startRadioStatusColor }
    SideEffect {
        // Away from the main bottom panel only the status bar is recoloured
        if (bottomVisibleState != BottomState.Main) {
            systemUiController.setStatusBarColor(
                startRadioStatusColor, true,
                blackScrimmedStatus
            )
        } else {
            // This also colours the navigation bar, but the call below runs afterwards and sets
            // its final value.
            systemUiController.setSystemBarsColor(startRadioStatusColor, true)
        }
        // Dark icons are requested and the system contrast scrim is turned off, so only the chosen
        // colour shows.
        systemUiController.setNavigationBarColor(
            startRadioColor, true, false,
            blackScrimmed
        )
    }
}

@Composable
fun TakeCaptureFlashCoverView(cameraFlashModeState: MutableState<Boolean>) {
    val viewModel: CameraUiViewModel = viewModel()
    val clickChangeState = remember { mutableStateOf(cameraFlashModeState.value) }
    val context = LocalContext.current
    // The current brightness is read before forcing the maximum of 255, so it can be restored when
    // the cover closes.
    val brightness = BrightnessUtils.getSystemBrightness(context as Activity)
    BrightnessUtils.setScreenBrightness(255, context)
    SideEffect {
        // onEnd flips clickChangeState after 300 ms, which triggers the cleanup branch below on
        // the next composition.
        runValueAnimation(300L, onEnd = { clickChangeState.value = false })
    }
    if (!clickChangeState.value) { // 关闭该动画
        viewModel.viewEventData.value?.handle(ViewEvent.Retry)
        BrightnessUtils.setScreenBrightness(brightness, context)
        // Clearing the caller's flag ends this flash cover.
        cameraFlashModeState.value = false
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFFFFFFF))
    )
}

/**
 * 顶部菜单
 */
@Composable
fun TopMenuBar() {
    val uiViewModel: CameraUiViewModel = viewModel()
    val cameraTopMenuBa by uiViewModel.cameraTopMenuBa.observeAsState()

    // Nothing is drawn until the LiveData has emitted, which keeps the non-null assertion below
    // valid.
    if (cameraTopMenuBa == null) {
        return
    }

    TopMenuGroup(
        modifier = Modifier
            .fillMaxWidth()
            .height(TopMenuBarHeight),
        contentModifier = Modifier.fillMaxHeight(),
        preferenceGroup = cameraTopMenuBa!!,
        false,
        onCameraPreferenceClick = { preference ->
            when (preference.getKey()) {
                "pref_camera_settings_key" -> {
                    // Events are dropped when no handler is set.
                    uiViewModel.viewEventData.value?.handle(ViewEvent.OpenSettings)
                }
                "pref_camera_home_key" -> {
                    uiViewModel.viewEventData.value?.handle(ViewEvent.OpenPuzzle)
                }
                "pref_camera_id_key" -> {
                    uiViewModel.viewEventData.value?.handle(ViewEvent.OpenCamera)
                    uiViewModel.setCameraSwitching(true)
                    uiViewModel.setSwitchAnimation(true)
                }
            }
        }
    )
}
