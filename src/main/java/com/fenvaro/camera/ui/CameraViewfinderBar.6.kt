package com.fenvaro.camera.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenvaro.camera.core.R
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.lib.cameracompat.CameraSize

@Composable
fun BrightSideProgress(onFinishListener: () -> Unit = {}, duration: MutableState<Long>) {
    animateValue(showTime = duration.value, onFinish = onFinishListener)
}

@SuppressLint("RememberReturnType")
@Composable
fun BrightSliderView(modifier: Modifier) {
    val uiViewModel: CameraUiViewModel = viewModel()
    val previewSize: CameraSize? by uiViewModel.previewSize.observeAsState()
    // A square ratio is used until a preview size is known.
    val ratio = previewSize?.let { previewAspectRatio(it) } ?: 1f
    val sliderSize by uiViewModel.sliderSize.observeAsState(0f)
    val touchScreen = uiViewModel.touchScreen.observeAsState(false)
    val displayState = uiViewModel.brightnessDisplay.observeAsState(false)
    // Keyed on the observed value, so this local copy resets whenever the view model changes it.
    val brightNessDisplay = remember(displayState.value) { mutableStateOf(displayState.value) }
    val holdDrageState = remember { mutableStateOf(false) }
    // The slider stays visible while it is dragged or while the view model asks to show it.
    if ((holdDrageState.value || brightNessDisplay.value) && !touchScreen.value) {
        val state = remember { mutableStateOf(true) }
        val duration = remember { mutableStateOf(2000L) }
        BrightSideProgress(onFinishListener = {
            state.value = false
        }, duration = duration)
        // After the countdown, touch is cleared, the same as at the end of a drag.
        if (!state.value) uiViewModel.updateTouchScreen(false)
        var offset by remember { mutableStateOf(Offset.Zero) }
        var maxOffset = Offset.Zero
        var initSlide = 0f
        val lineWidth = 2.dp
        val brightnessSteps = uiViewModel.brightnessSteps.observeAsState(0)
        var totalSlideMoveHeight = 0f
        var sliderOffset = 0.dp
        with(LocalDensity.current) {
            totalSlideMoveHeight = BrightSliderHeight.toPx()
            sliderOffset = sliderSize.toDp()
        }
        // The track is split into brightnessSteps + 1 equal parts. For example, 300 px with 2
        // steps gives 100 px per step.
        val stepHeight = totalSlideMoveHeight / (brightnessSteps.value + 1)
        // Negated because an upward drag gives a negative y. toInt truncates toward zero, so a
        // partial step does not count. For example, with stepHeight 100 px, a sliderSize of -150
        // px gives level 1.
        val sliderPosition = -(sliderSize / stepHeight).toInt()
        // Keyed on the level, so the view model only gets a new value when the slider crosses a
        // step boundary.
        remember(sliderPosition) { uiViewModel.updateBrightnessLevel(sliderPosition) }
        Column(
            modifier = modifier.aspectRatio(ratio, false).fillMaxWidth().fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.End
        ) {
            // Brightness Slider
            Column(
                modifier = Modifier
                    .width(50.dp)
                    .pointerInput(Unit) {
                        // A pointerInput keyed on Unit keeps the first gesture block, so it keeps
                        // using the values it captured then.
                        detectDragGestures(
                            onDragEnd = {
                                holdDrageState.value = false
                                state.value = false
                                uiViewModel.updateTouchScreen(false)
                            },
                            onDragCancel = {
                                holdDrageState.value = false
                            }
                        ) { _, dragAmount ->
                            if (!holdDrageState.value) {
                                // The first move event of a drag marks its start point.
                                holdDrageState.value = true
                                initSlide = offset.y
                            }
                            offset += dragAmount
                            // The offset is measured from where this drag started, then clamped to
                            // one track height in either direction.
                            val moved = (offset.y - initSlide).coerceIn(-totalSlideMoveHeight, totalSlideMoveHeight)
                            // Once the drag is held at a clamp limit, no further updates are sent.
                            if (moved != maxOffset.y) {
                                maxOffset = Offset(0f, moved)
                                uiViewModel.updateSliderSize(moved)
                            }
                        }
                    },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // This line's height changes by sliderOffset and the lower line's height changes
                // by the opposite amount. Their sum stays the same, so only the icon moves.
                Box(
                    modifier = Modifier
                        .height(BrightSliderHeight + sliderOffset - 2.dp)
                        .width(lineWidth)
                        .background(Color.White)
                        .border(0.05.dp, Color(0x20000000), RoundedCornerShape(0.dp))
                )
                Image(
                    painter = painterResource(R.drawable.ic_brightness),
                    contentDescription = "test",
                    modifier = Modifier.size(BrightSliderIconSize)
                )
                Box(
                    modifier = Modifier
                        .height(BrightSliderHeight - sliderOffset - 2.dp)
                        .width(lineWidth)
                        .background(Color.White)
                        .border(0.05.dp, Color(0x20000000), RoundedCornerShape(0.dp))
                )
            }
        }
    }
}
