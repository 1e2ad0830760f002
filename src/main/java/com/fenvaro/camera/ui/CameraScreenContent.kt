/*
 * Builds the camera screen in Compose. cameraUiScreen reads CameraUiViewModel LiveData, derives
 * the animated shutter sizes and hands each screen slot as a lambda to CameraScaffoldMeasure,
 * which SubcomposeLayout uses to measure and place them. The viewfinder slot is
 * CameraScreenContent, which stacks the preview and its overlays in a ConstraintLayout anchored on
 * the preview. CoverLayer, ClickLayer and BottomOverlayPanel each fetch the view model themselves
 * and drive it through its flags. layoutPositions turns the measured heights into the bottom bar's
 * size and the viewfinder's y, and sets the view model's camFinderTrans flag.
 */
package com.fenvaro.camera.ui

import android.view.TextureView
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayout
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
import com.fenvaro.camera.ui.viewevent.ViewEvent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenvaro.camera.adorn.viewmodel.BeautyLutViewModel
import com.fenvaro.camera.core.CameraCallbacks
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.core.RecordState
import com.fenvaro.lib.cameracompat.MediaViewModel
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import kotlin.math.max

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
    // The children are stacked in this order, so each later one draws over the earlier ones.
    ConstraintLayout(modifier) {
        // All constraints below refer to the preview's reference.
        val (start, top, end, bottom, slider) = createRefs()

        // No constraints are given, so the preview stays at the layout's origin and acts as the
        // anchor the overlays center on; animateContentSize animates its size changes and ignores
        // the finish callback.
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
        // The lambda gets the tap offset; while a panel is open, a tap only closes the panel and
        // does not focus.
        FocusUiAndBrightSliderView(
            Modifier.constrainAs(bottom) { centerVerticallyTo(start) },
            focusState
        ) { offset ->
            if (bottomState != BottomState.Main) {
                onBottomStateChanged(BottomState.Main)
            } else {
                // If viewEvent holds no handler, the focus event is dropped, but the brightness
                // slider is still shown.
                cameraUiVM.viewEvent.value?.handle(ViewEvent.OnTouchFocusSingleTap(offset))
                // A focus tap also shows the brightness slider for a while.
                cameraUiVM.updateBrightnessDisplay(true)
            }
        }
        BrightSliderView(Modifier.constrainAs(slider) { centerVerticallyTo(start) })
    }
}

/**
 * The camera screen: the viewfinder, the top menu, the bottom bar and the panels over them, laid
 * out by CameraScaffoldMeasure.
 */
@Composable
fun cameraUiScreen(
    cameraCallbacks: CameraCallbacks?,
    isPreviewRunning: MutableState<Boolean>,
    fragmentManager: FragmentManager,
    surfaceListener: TextureView.SurfaceTextureListener,
    focusState: FocusState2,
    prefsDataStore: WrapPreferenceDataStore?,
) {
    // Makes LocalWindowInsets available, which the system-bar padding below reads.
    ProvideWindowInsets {
        // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so
        // CoverLayer, ClickLayer and BottomOverlayPanel get this same object.
        val uiViewModel: CameraUiViewModel = viewModel()
        val lutViewModel: BeautyLutViewModel = viewModel()
        val mediaViewModel: MediaViewModel = viewModel()
        val context = LocalContext.current
        val bottomState by uiViewModel.bottomState.observeAsState(BottomState.Main)
        // Keyed on uiViewModel, so the same lambda instance is reused across recompositions.
        val onBottomStateChanged: (BottomState) -> Unit = remember(uiViewModel) {
            { state -> uiViewModel.updateBottomState(state) }
        }
        // The countdown shows while the view model's countdown flag is up.
        val countDownTimer by uiViewModel.countDownTimer.observeAsState(false)
        // Keyed on countDownTimer, so a new state holder starts whenever the flag changes, and any
        // local write lasts only until then.
        val takePhotoShotModeState = remember(countDownTimer) { mutableStateOf(countDownTimer) }
        val cameraFlashModeState = remember { mutableStateOf(false) }
        // Starts at 0.dp and is handed to CameraScaffoldMeasure.
        val bottomBarFitHeight = remember { mutableStateOf(0.dp) }
        val insets = rememberInsetsPaddingValues(LocalWindowInsets.current.systemBars)

        val recordingUiState = uiViewModel.recordingState.observeAsState(RecordState.Idle)
        val recordGroupValue = remember { mutableStateOf(ArrayList<Float>()) }
        val revertState = remember { mutableStateOf(false) }
        // The countdown flag is observed a second time here, this time as a State object that
        // BottomBarContent can read.
        val countDownTimerState = uiViewModel.countDownTimer.observeAsState(false)
        val camFinderTransState = uiViewModel.camFinderTrans.observeAsState(false)
        val recordCodecStates = uiViewModel.recordCodec.observeAsState(true)
        val shutterMode = uiViewModel.shutterMode.observeAsState(HomeTab.Photo)
        val recordingTime = uiViewModel.recordingTime.observeAsState(0)
        // Over a panel the bottom bar gives way to the panel's own rows: its side buttons fold
        // away and the shutter shrinks into the panel's bottom row.
        val onMainBar = bottomState == BottomState.Main
        // The shutter animates from 72.dp on the main bar to 36.dp over a panel, and back.
        val shutterSize = animateDpAsState(if (onMainBar) 72.dp else 36.dp)
        val offsetY = remember { mutableStateOf(0.dp) }
        val foilSize = animateDpAsState(if (onMainBar) 40.dp else 0.dp)
        val foilAlpha = animateFloatAsState(if (onMainBar) 1f else 0f)
        // Built once with no keys; it keeps the State holders themselves, so the animations' new
        // values reach it without rebuilding it.
        val buttonState = remember { ShutterFoilState(shutterSize, offsetY, foilSize, foilAlpha) }

        SystemUiChange()
        // Each layer is a slot lambda; the viewfinder slot receives the width and height the
        // measure policy picks.
        val measurePolicy = CameraScaffoldMeasure(
            topMenuBar = ComposableSingletons2.lambda1,
            bottomBar = {
                BottomBarContent(
                    Modifier.fillMaxWidth(),
                    mediaViewModel, bottomState, buttonState, recordingUiState, onBottomStateChanged,
                    recordGroupValue, revertState, prefsDataStore, countDownTimerState, uiViewModel,
                    camFinderTransState, recordCodecStates, shutterMode, recordingTime
                )
            },
            interLayer = ComposableSingletons2.lambda4,
            coverLayer = {
                CoverLayer()
                TotalTakeCaptureFlashCoverView(prefsDataStore, cameraFlashModeState)
            },
            clickLayer = ComposableSingletons2.lambda3,
            localAdornDeleteLayer = { LocalAdornDeleteLayer() },
            insetsValues = insets,
            context = context,
            uiViewModel = uiViewModel,
            viewFinder = { width, height ->
                CameraScreenContent(
                    Modifier.fillMaxWidth(), width, height, isPreviewRunning, surfaceListener,
                    prefsDataStore, takePhotoShotModeState, { cameraFlashModeState.value = it },
                    focusState, bottomState, onBottomStateChanged, uiViewModel
                )
            },
            camEditorLayer = { _ ->
                ModeSwitcherContent(uiViewModel, fragmentManager, context, cameraCallbacks)
            },
            bottomBarFitHeight = bottomBarFitHeight
        )
        // Fills the screen and leaves all measuring and placement of the slots to measurePolicy.
        SubcomposeLayout(Modifier.fillMaxSize(), measurePolicy)
    }
}

/** Covers the viewfinder for a moment while the camera switches lenses. */
@Composable
fun CoverLayer() {
    val uiViewModel: CameraUiViewModel = viewModel()
    val switching by uiViewModel.cameraSwitching.observeAsState(false)
    if (switching) {
        // The cover's callback clears the switching flag, which removes the cover on the next
        // recomposition.
        WaitCoverSpacerView(Modifier.fillMaxSize()) { uiViewModel.setCameraSwitching(false) }
    }
}

/** While the top menu's toast shows, a tap anywhere closes it. */
@Composable
fun ClickLayer() {
    val uiViewModel: CameraUiViewModel = viewModel()
    val clickMenu by uiViewModel.clickMenu.observeAsState(false)
    if (clickMenu) {
        // The box has no indication, so no ripple shows; a tap only clears clickMenu, which
        // removes the box.
        Box(
            Modifier.fillMaxSize().clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { uiViewModel.updateClickMenu(false) }
        )
    }
}

/** The panels over the bottom bar, for the view model's bottom state. */
@Composable
fun BottomOverlayPanel() {
    val uiViewModel: CameraUiViewModel = viewModel()
    val lutViewModel: BeautyLutViewModel = viewModel()
    val bottomState by uiViewModel.bottomState.observeAsState(BottomState.Main)
    // Any bottom-state change from a panel goes back to the view model, and BottomOverlayPanel
    // recomposes from its LiveData.
    InterLayer(bottomState, { uiViewModel.updateBottomState(it) }, lutViewModel)
}

/**
 * Places the viewfinder under the top menu and gives the bottom bar the room left below it. When
 * that room is less than the bottom margin, the viewfinder runs under the bars, which then turn
 * translucent (camFinderTrans), and it moves up by transformFinder.
 */
fun layoutPositions(
    height: Int,
    statusBarHeight: Int,
    navigationBarHeight: Int,
    topMenuHeight: Int,
    viewFinderHeight: Int,
    camBottomPadding: Int,
    cameraBottomMargin: Int,
    transformFinder: Int,
    uiViewModel: CameraUiViewModel,
    onPositions: (bottomSize: Int, viewFinderY: Int) -> Unit
) {
    // Worked case: height 2400, status bar 80, nav bar 120, top menu 200, viewfinder 1440, padding
    // 40, margin 300. Then top = 280 and below = 2400 - 120 - 1720 = 560.
    val top = statusBarHeight + topMenuHeight
    val below = height - navigationBarHeight - (top + viewFinderHeight)
    // With below = 560 ≥ 300, the bars stay opaque; the bottom size is 560 - 40 = 520 and y = 280.
    // The size is clamped at 0.
    if (below >= cameraBottomMargin) {
        uiViewModel.updateCamFinderTrans(false)
        onPositions(max(below - camBottomPadding, 0), top)
    } else {
        uiViewModel.updateCamFinderTrans(true)
        // With a 1920 viewfinder and transformFinder 100, below = 80 < 300. Then y = 180, and the
        // bottom size is max(2400 - 120 - 2100, 40) = 180, so it is never less than
        // camBottomPadding.
        val y = max(top - transformFinder, 0)
        onPositions(max(height - navigationBarHeight - (y + viewFinderHeight), camBottomPadding), y)
    }
}
