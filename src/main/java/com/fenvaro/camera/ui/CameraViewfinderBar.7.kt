package com.fenvaro.camera.ui

import android.annotation.SuppressLint
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.expandVertically
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.photos.selrolia.LutViewModel
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues

/**
 * Tap-to-focus layer sized to the preview aspect ratio. Taps are forwarded to
 * [onFocusSingleTap]; the focus UI itself is drawn by [FocusView].
 */
@SuppressLint("RememberReturnType")
@Composable
fun FocusUiAndBrightSliderView(
    modifier: Modifier,
    focusState: FocusUiState,
    onFocusSingleTap: (Offset) -> Unit = {}
) {
    // The pointerInput block is keyed on Unit and never restarts, so it reads the callback through
    // this state to always call the latest onFocusSingleTap.
    val onSingleTap by rememberUpdatedState(onFocusSingleTap)
    val cameraUiVM: CameraUiViewModel = viewModel()
    // Null until the LiveData first emits a preview size.
    val previewSize = cameraUiVM.previewSize.observeAsState().value
    // Falls back to a square area until the preview size is known
    val ratio = if (previewSize != null) previewAspectRatio(previewSize) else 1.0f

    Column(
        modifier = modifier
            .aspectRatio(ratio, false)
            .fillMaxWidth()
            .fillMaxHeight()
            .pointerInput(Unit) {
                // Tap offsets are relative to this layer, which uses the same aspect ratio as
                // FocusView.
                detectTapGestures(onTap = { offset ->
                    onSingleTap(offset)
                })
                detectDragGestures { _, _ -> }
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        FocusView(
            modifier
                .aspectRatio(ratio, false)
                .fillMaxWidth()
                .fillMaxHeight(),
            focusState
        )
    }
}

/**
 * Layer between the preview and the top-level controls: holds the bottom bars, whose
 * visibility follows [bottomState].
 */
@SuppressLint("RememberReturnType")
@Composable
fun InterLayer(
    bottomState: BottomState = BottomState.Main,
    onBottomStateChanged: (BottomState) -> Unit = {},
    lutViewModel: LutViewModel
) {
    // All four sides take the system-bar insets, so changing this value changes every side at
    // once.
    val enabled = true
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .composed {
                // Keeps the content clear of the system bars
                val systemBars = LocalWindowInsets.current.systemBars
                padding(
                    rememberInsetsPaddingValues(
                        systemBars,
                        applyStart = enabled,
                        applyTop = enabled,
                        applyEnd = enabled,
                        applyBottom = enabled
                    )
                )
            }
    ) {
        val barVisibility = rememberBottomBarVisibility(bottomState)
        LutInitEffect(lutViewModel)
        ViewfinderTopLayer()
        ViewfinderCenterLayer()
        val (mainBarRef, panelRef) = createRefs()

        // Driven by a plain boolean, unlike the two panels below, which hand their transition
        // state to the bar content.
        AnimatedVisibility(
            visible = barVisibility.showMainBar,
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(mainBarRef) { bottom.linkTo(parent.bottom) },
            enter = expandVertically()
        ) {
            BottomMainBar(bottomState, onBottomStateChanged)
        }

        // Remembered once so the transition survives recomposition, and it starts hidden so the
        // first show runs the expand animation instead of appearing at once.
        val secondaryBarState = remember {
            MutableTransitionState(false).apply { targetState = false }
        }
        // Reassigned on every recomposition to follow the current bottom state, and
        // AnimatedVisibility animates whenever this differs from the current state.
        secondaryBarState.targetState = barVisibility.showSecondaryBar
        AnimatedVisibility(
            visibleState = secondaryBarState,
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(panelRef) { bottom.linkTo(parent.bottom) },
            enter = expandVertically()
        ) {
            BottomSecondaryBar(secondaryBarState, bottomState, onBottomStateChanged)
        }

        // Same pattern as the secondary bar: created once and hidden at start.
        val filterBarState = remember {
            MutableTransitionState(false).apply { targetState = false }
        }
        filterBarState.targetState = barVisibility.showFilterBar
        AnimatedVisibility(
            visibleState = filterBarState,
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(panelRef) { bottom.linkTo(parent.bottom) },
            enter = expandVertically()
        ) {
            BottomFilterBar(bottomState, onBottomStateChanged, filterBarState, lutViewModel)
        }
    }
}
