package com.fenvaro.camera.ui

import android.view.MotionEvent
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenvaro.camera.core.R
import com.fenvaro.camera.adorn.viewmodel.BeautyParamsViewModel
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

// Shows the beauty level as a label above a slider, with a comparison toggle
// that reports press and release to the beauty view model.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun BeautyProgressView(
    uiViewModel: CameraUiViewModel,
    beautyVM: BeautyParamsViewModel,
    selectedOption: BeautyMode?,
    sliderPosition: Float?,
) {
    // Before the LiveData emits, 0.dp keeps the slider unlifted and light.
    val currentSliderValue by uiViewModel.beautySliderValue.observeAsState(0.dp)
    // This is recomputed on every composition rather than held as state.
    var progressProgressViewHeight = 0.dp
    val defaultSliderState = remember { mutableStateOf(false) }
    val itemTotalHeight =
        optionListHeight + tabBarHeight + controlBarHeight + bottomBarHeight
    // The slider is lifted by the free space above the panel; once that space
    // holds the whole slider row, it sits without padding in the dark style.
    if (currentSliderValue > itemTotalHeight) {
        // For example, a 260.dp value over a 240.dp panel lifts the column by 20.dp.
        progressProgressViewHeight = currentSliderValue - itemTotalHeight
        if (progressProgressViewHeight >= sliderHeight) {
            progressProgressViewHeight = 0.dp
            defaultSliderState.value = true
        } else {
            defaultSliderState.value = false
        }
    } else {
        defaultSliderState.value = false
    }

    val offsetState = remember { mutableStateOf(0.dp) }
    // A null selectedOption throws here. Without a key, this keeps its first default across option
    // changes.
    val positionFracState = remember { mutableStateOf(selectedOption!!.defaultValue) }

    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = interactionSource.collectIsPressedAsState().value
    // Keyed on isPressed, so each press change rebuilds this state with the current press value.
    val sliderStartToEndAnimation = remember(isPressed) { mutableStateOf(isPressed) }

    // Keyed on selectedOption, so every switch of option starts the label opaque again.
    val startAnimation = remember(selectedOption) { mutableStateOf(true) }
    Column(
        modifier = Modifier
            .padding(
                start = 11.dp,
                end = 11.dp,
                bottom = progressProgressViewHeight,
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val alphaState = remember { mutableStateOf(0f) }
        val firstShowState = remember { mutableStateOf(true) }
        val startColor = if (defaultSliderState.value) {
            Color(0xFF191919)
        } else {
            Color.White
        }
        calculateProgress(sliderStartToEndAnimation, firstShowState, alphaState, startAnimation)

        // At full scale the modulo would wrap 1.0 to "0", so it is special-cased. For example,
        // 0.37 shows "37" and 1.0 shows "100".
        Text(
            text = if (positionFracState.value == 1.0f) {
                "100"
            } else {
                (positionFracState.value * 100 % 100).toInt().toString()
            },
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth()
                .padding(
                    start = offsetState.value + 3.dp,
                ),
            color = startColor.copy(
                alpha = if (sliderStartToEndAnimation.value) {
                    1f
                } else if (startAnimation.value) {
                    // The label is opaque on the first composition after an option change.
                    // Clearing the flag hands later compositions to alphaState.
                    startAnimation.value = false
                    1f
                } else {
                    alphaState.value
                }
            ),
            fontSize = 14.sp,
            maxLines = 1,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(sliderHeight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BeautySlider(
                value = sliderPosition ?: 0f,
                onValueChange = {
                    beautyVM.updateFilterValue(it)
                },
                modifier = Modifier.weight(6f),
                interactionSource = interactionSource,
                color = startColor,
                defaultValue = selectedOption!!.defaultValue,
                onPositionChange = { offset, fraction ->
                    offsetState.value = offset
                    positionFracState.value = fraction
                },
            )
            // Clicks are ignored because press and release are read by the filter below.
            IconButton(
                onClick = {},
                modifier = Modifier
                    .height(sliderHeight)
                    .weight(1f)
                    .pointerInteropFilter {
                        // Returning true consumes the gesture. ACTION_CANCEL also clears the flag,
                        // so the comparison never stays on after an interrupted press.
                        when (it.action) {
                            MotionEvent.ACTION_DOWN -> {
                                beautyVM.setIsBeauty(true)
                                true
                            }

                            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                beautyVM.setIsBeauty(false)
                                true
                            }

                            else -> {
                                // Other actions, such as moves, are left unconsumed.
                                false
                            }
                        }
                    },
            ) {
                Image(
                    painter = painterResource(
                        id = if (defaultSliderState.value) R.drawable.ic_beauty_page_slider_switch_checked else R.drawable.ic_beauty_page_slider_switch_uncheck
                    ),
                    contentDescription = "Comparison of effects",
                    modifier = Modifier.wrapContentSize(),
                )
            }
        }
    }
}
