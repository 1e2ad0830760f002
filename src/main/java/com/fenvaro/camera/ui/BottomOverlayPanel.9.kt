package com.fenvaro.camera.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenvaro.camera.adorn.viewmodel.BeautyViewModel
import com.fenvaro.camera.adorn.viewmodel.UiViewModel

// Beauty tab of the bottom overlay: a progress view for the selected option, the row of
// beauty options and the bottom bar with its reset dialog.
@Composable
fun BeautyTabPanel(
    onBottomStateChanged: (BottomState) -> Unit = {},
) {
    val beautyViewModel: BeautyViewModel = viewModel()
    // This is null before the first emission, and then no option shows as selected.
    val selectedOption by beautyViewModel.selectedOption().observeAsState()
    val beautyLevel by beautyViewModel.beautyLevel().observeAsState()
    val uiViewModel: UiViewModel = viewModel()
    // This defaults to false until the LiveData emits, so the panel first draws in its white
    // scheme.
    val isBottomVisible by uiViewModel.bottomVisible().observeAsState(false)
    // The list order is the left-to-right order. Each item takes an equal share of the width
    // through weight(1f).
    val beautyItems = listOf(
        BeautyMode.Automatic,
        BeautyMode.FaceSlim,
        BeautyMode.Smooth,
        BeautyMode.EyeMagnify,
        BeautyMode.SkinColor,
    )
    // These defaults are read directly instead of observed, and the five checks below use the same
    // snapshot, so the dots and the reset bar always agree.
    val states = beautyViewModel.defaultStates()
    // This is kept across recompositions. The dialog stays open until its dismiss callback clears
    // the flag.
    val showDownAndRecover = remember { mutableStateOf(false) }
    // True only when all five options are at their default. It is passed to the bottom bar with
    // the reset action.
    val isAllDefault = states.isAutomaticDefault() && states.isFaceSlimDefault() &&
        states.isSmoothDefault() && states.isEyeMagnifyDefault() &&
        states.isSkinColorDefault()

    Column(modifier = Modifier.fillMaxWidth()) {
        BeautyProgressView(
            uiViewModel,
            beautyViewModel,
            selectedOption,
            beautyLevel,
        )
        // This band and the row below use the same background so the panel reads as one surface:
        // translucent black while the bottom is visible, opaque white otherwise.
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(BeautyPanelTopSpacerHeight)
                .background(
                    if (isBottomVisible) Color(0x99000000) else Color(0xffffffff)
                )
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .selectableGroup()
                .background(
                    if (isBottomVisible) Color(0x99000000) else Color(0xffffffff)
                )
        ) {
            beautyItems.forEach { option ->
                Column(
                    modifier = Modifier
                        .height(BeautyPanelItemHeight)
                        .weight(1f, true)
                        .selectable(
                            selected = selectedOption == option,
                            onClick = {
                                if (option == BeautyMode.Automatic)
                                    beautyViewModel.onAutomaticSelected()
                                beautyViewModel.selectOption(option)
                            }
                        ),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Selected pink overrides the visibility colours. White text is used on the
                    // dark background and near-black on the white one.
                    val contentColor by animateColorAsState(
                        when {
                            selectedOption == option -> Color(0xFFFE52AA)
                            isBottomVisible -> Color(0xFFFEFEFE)
                            else -> Color(0xFF191919)
                        }
                    )

                    Icon(
                        painter = painterResource(option.icon),
                        tint = contentColor,
                        contentDescription = option.contentDescription,
                        modifier = Modifier.wrapContentSize()
                    )
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                    )
                    Text(
                        text = stringResource(option.titleId),
                        color = contentColor,
                        fontSize = 12.sp,
                        style = MaterialTheme.typography.body2
                    )
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                    )
                    // This when has no else branch, so it must cover every BeautyMode. A new mode
                    // needs a case here and a check in isAllDefault.
                    val isDefault = when (option) {
                        BeautyMode.Automatic -> states.isAutomaticDefault()
                        BeautyMode.FaceSlim -> states.isFaceSlimDefault()
                        BeautyMode.Smooth -> states.isSmoothDefault()
                        BeautyMode.EyeMagnify -> states.isEyeMagnifyDefault()
                        BeautyMode.SkinColor -> states.isSkinColorDefault()
                    }
                    // This uses the same colour choice as contentColor but switches instantly
                    // instead of animating.
                    val circleColor = if (option == selectedOption) {
                        Color(0xFFFE52AA)
                    } else {
                        when (isBottomVisible) {
                            true -> Color(0xFFFEFEFE)
                            false -> Color(0xFF191919)
                        }
                    }
                    // A small dot marks options that differ from their default
                    if (!isDefault) {
                        Canvas(modifier = Modifier.wrapContentSize()) {
                            // The y of 0 places the dot on the canvas's top edge, centred
                            // horizontally, with a 2dp radius (4dp across).
                            drawCircle(
                                color = circleColor,
                                radius = 2.dp.toPx(),
                                center = Offset(center.x, 0f)
                            )
                        }
                    }

                }
                // Only Automatic gets a divider, which sets it apart from the manual options to
                // its right.
                if (option == BeautyMode.Automatic) {
                    Divider(
                        modifier = Modifier
                            .height(31.dp)
                            .width(1.dp)
                            .padding(top = 10.dp),
                        color = Color(if (isBottomVisible) 0x4CFFFFFF else 0x4D646464)
                    )
                }
            }
        }
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(BeautyPanelBottomSpacerHeight)
                .background(
                    if (isBottomVisible) Color(0x99000000) else Color(0xffffffff)
                )
        )

        beautyBottomDownAndRecover(
            onBottomStateChanged,
            isAllDefault,
            showDownAndRecover,
            isBottomVisible
        )
        if (showDownAndRecover.value) showBeautyRecoverDialog(
            beautyViewModel
        ) { showDownAndRecover.value = false }
    }
}
