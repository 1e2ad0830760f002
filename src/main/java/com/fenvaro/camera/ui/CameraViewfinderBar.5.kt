package com.fenvaro.camera.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.toUpperCase
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.photos.selrolia.LutFilterGroup
import com.fenvaro.photos.selrolia.LutViewModel

@Composable
fun ViewFinderFilterTitleView(lutViewModel: LutViewModel) {
    val viewModel: CameraUiViewModel = viewModel()
    val clickSelectFilter by viewModel.clickSelectFilter.observeAsState(false)
    // Nothing below is composed or observed unless a filter was just picked. Clearing this flag in
    // the view model removes the whole title.
    if (!clickSelectFilter) return

    val lutFilterGroups by lutViewModel.lutGroups.observeAsState()
    val lutFilter by viewModel.lutFilter.observeAsState()
    val transformViewFinderY by viewModel.transformViewFinderY.observeAsState(0)
    val selectLutFilterGroup = remember { mutableStateOf<LutFilterGroup?>(null) }
    val lutFilterState = lutFilter ?: return

    // Pick the group that contains the currently selected filter
    LaunchedEffect(lutFilterState) {
        // Keyed only on the selected filter, so a later change to the groups list alone does not
        // rerun this search. With duplicate ids, the last match wins.
        lutFilterGroups?.forEachIndexed { _, it ->
            if (it.id == lutFilter!!.groupId) {
                selectLutFilterGroup.value = it
            }
        }
    }
    // Returns until the effect above has stored a group. Setting the state triggers recomposition.
    // If no group id matches the filter's groupId, the title never appears.
    selectLutFilterGroup.value ?: return

    val clickSelectFilterState = remember { mutableStateOf(clickSelectFilter) }
    // Runs after every successful composition. The action passed to animateValue clears only the
    // local flag.
    SideEffect {
        animateValue(
            action = { clickSelectFilterState.value = false }
        )
    }
    if (!clickSelectFilterState.value) {
        viewModel.updateClickSelectFilter(false)
    }

    val density = LocalDensity.current
    val h = with(density) {
        transformViewFinderY.toDp()
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(top = if (h <= topBarHeight()) topBarHeight() else h),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = selectLutFilterGroup.value?.title?.toUpperCase(LocaleList.current) ?: "",
            modifier = Modifier.wrapContentWidth(),
            color = Color(0xFFFFFFFF),
            fontSize = 21.sp,
            textAlign = TextAlign.Center,
            style = TextStyle(shadow = Shadow(color = Color(0x80191919), blurRadius = 0.2f))
        )
        Text(
            text = "- ${lutFilterState.titleDefault} -",
            modifier = Modifier.wrapContentWidth(),
            color = Color(0xFFFFFFFF),
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            style = TextStyle(shadow = Shadow(color = Color(0x80191919), blurRadius = 0.2f))
        )
    }

}

@Composable
fun ViewFinderGuideline( modifier: Modifier, prefsDataStore: WrapPreferenceDataStore?) {
    prefsDataStore ?: return

    val viewModel: CameraUiViewModel = viewModel()

    val previewSize by viewModel.previewSize.observeAsState()
    // Falls back to a square canvas until a preview size is known.
    val ratio = previewSize?.aspectRatio() ?: 1f

    val guideLineState = prefsDataStore.getBooleanFlow("pref_camera_guide_line_key", false)
        .collectAsState(false)
    val guideLineEnabled = guideLineState.value

    if (!guideLineEnabled) return
    // Rule-of-thirds grid over the preview area
    Canvas(
        modifier = modifier
            .aspectRatio(ratio, false)
            .fillMaxWidth()
    ) {
        // i = 1 and 2 give lines at one and two thirds. For a width of 900, x is 300 and 600.
        for (i in 1..2) {
            val x = size.width * i / 3
            drawLine(Color.White, Offset(x, 0f), Offset(x, size.height))
            val y = size.height * i / 3
            drawLine(Color.White, Offset(0f, y), Offset(size.width, y))
        }
    }
}
