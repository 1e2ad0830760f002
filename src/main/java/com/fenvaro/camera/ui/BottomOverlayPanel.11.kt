package com.fenvaro.camera.ui

import android.annotation.SuppressLint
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenvaro.camera.core.R
import com.fenvaro.camera.ui.viewevent.ViewEvent.OnSelectedFilter
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.photos.selrolia.LutFilter

/**
 * Shows the intensity slider of the selected LUT filter together with a percentage
 * label and a button that compares the image with and without the filter.
 */
@OptIn(ExperimentalComposeUiApi::class)
@SuppressLint("ClickableViewAccessibility")
@Composable
fun FilterProgressView(
    selectId: MutableState<Int>,
    selectLutFilter: LutFilter,
    keepState: MutableState<Boolean>,
    isShowProgress: MutableState<Boolean>
) {
    // Nothing is composed unless progress is shown and a filter with a nonzero id is selected.
    if (isShowProgress.value && selectId.value != 0) {
        val viewModel = viewModel<CameraUiViewModel>()
        val progressValue by viewModel.lutFilterSlide.observeAsState()
        val sliderPadding by viewModel.cambottomTransPos.observeAsState(0.dp)
        var progressPadding = 0.dp
        val isUpdateSliderUi = remember {
            mutableStateOf(false)
        }
        val paddingBottom =
            panelPadding * 2 + panelHeaderHeight + filterListHeight + filterTabHeight + panelFooterHeight
        // The label is lifted by the amount the bottom translation exceeds the panel's own height.
        // Example: an excess of 10.dp, below progressBarHeight, pads the column by 10.dp. Once the
        // excess reaches a full bar height, the padding drops to 0 and the dark colour and
        // alternate compare icon are used.
        if (sliderPadding > paddingBottom) {
            progressPadding = sliderPadding - paddingBottom
            if (progressPadding >= progressBarHeight) {
                progressPadding = 0.dp
                isUpdateSliderUi.value = true
            } else {
                isUpdateSliderUi.value = false
            }
        } else {
            isUpdateSliderUi.value = false
        }
        val offsetState = remember {
            mutableStateOf(0.dp)
        }
        val defaultValue = remember {
            // This is set once from the first filter's groupDefaultValue. After that, only
            // onThumbMove updates it.
            mutableStateOf(selectLutFilter.groupDefaultValue)
        }
        val interactionSource = remember { MutableInteractionSource() }
        val isPressedState = interactionSource.collectIsPressedAsState()
        val value = isPressedState.value
        // This is recreated with the latest press state each time that state changes, so it always
        // starts from the interaction source.
        val isPressed = remember(value) {
            mutableStateOf(value)
        }
        val groupDefaultValue = selectLutFilter.groupDefaultValue
        // This is reset to true whenever selectLutFilter changes.
        val isInitSlider = remember(selectLutFilter) { mutableStateOf(true) }

        val currentColor =
            if (isUpdateSliderUi.value) Color(0xFF191919) else Color.White
        val column = Modifier
            .padding(start = 11.dp, end = 11.dp, bottom = progressPadding)
        Column(
            modifier = column,
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val showProgress = remember {
                mutableStateOf(false)
            }
            if (showProgress.value) {
                val progress = remember {
                    mutableStateOf(0f)
                }
                calculateProgress(isPressed, showProgress, progress, isInitSlider)
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(start = offsetState.value + 3.dp),
                    text = if (defaultValue.value == 1f) "100"
                    else "${((defaultValue.value * 100) % 100).toInt()}",
                    color = currentColor.copy(
                        if (isPressed.value) 1f else if (isInitSlider.value) {
                            // Only the first composition after a filter change forces full
                            // opacity. Clearing the flag makes later compositions use
                            // progress.value as the alpha.
                            isInitSlider.value = false
                            1f
                        } else progress.value
                    ), fontSize = 14.sp,
                    maxLines = 1
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(progressBarHeight),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Slider
                Slider(
                    modifier = Modifier.weight(6f),
                    value = progressValue ?: 0.8f,
                    onValueChange = {
                        viewModel.updateLutFilterSlide(it)
                    },
                    interactionSource = interactionSource,
                    color = currentColor,
                    defaultValue = groupDefaultValue,
                    onThumbMove = remember(showProgress, offsetState, defaultValue) {
                        { offset: Dp, fraction: Float ->
                            showProgress.value = true
                            // The label is offset to follow the thumb and shows the fraction it
                            // reports.
                            offsetState.value = offset
                            defaultValue.value = fraction
                        }
                    }
                )
                IconButton(
                    onClick = {},
                    modifier = Modifier
                        .height(progressBarHeight)
                        .weight(1f)
                        .pointerInteropFilter {
                            // Holding the button shows the image without the filter
                            when (it.action) {
                                // Returning true claims the gesture, so the later UP or CANCEL
                                // reaches this filter. keepState is set before the filter is
                                // cleared.
                                MotionEvent.ACTION_DOWN -> {
                                    keepState.value = true
                                    val viewEvent = viewModel.viewEvent.value
                                    viewEvent?.handle(OnSelectedFilter(null))
                                    return@pointerInteropFilter true
                                }

                                // The selected filter is restored only while selectId is still
                                // nonzero. Otherwise the image stays unfiltered, and keepState is
                                // cleared after the filter event.
                                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                    val viewEvent = viewModel.viewEvent.value
                                    if (selectId.value != 0)
                                        viewEvent?.handle(OnSelectedFilter(selectLutFilter))
                                    else
                                        viewEvent?.handle(OnSelectedFilter(null))
                                    keepState.value = false
                                    return@pointerInteropFilter true
                                }
                            }
                            // Other actions, such as moves, are not consumed.
                            return@pointerInteropFilter false
                        }
                ) {
                    Image(
                        painterResource(
                            id = if (isUpdateSliderUi.value) R.drawable.camera_compare_l else R.drawable.camera_compare
                        ), contentDescription = "Comparison of effects", modifier = Modifier.wrapContentSize()
                    )
                }
            }
        }
    }
}
