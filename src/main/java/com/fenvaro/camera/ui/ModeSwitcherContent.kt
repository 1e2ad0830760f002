/*
 * Renders a full-width ConstraintLayout whose top bar and mode tab bar appear only while the
 * observed shutter mode is HomeTab.Editor. The top bar slides and fades in, but its exit tweens
 * last zero milliseconds, so it vanishes at once. The tab bar keeps its selected index in
 * remembered state that the row, its setter and TabRowContent all share.
 */
package com.fenvaro.camera.ui

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.core.CameraCallbacks
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.core.R

/**
 * The editor mode's layer: the view-based top bar and, under it, the mode tab bar. Both show only
 * while the shutter mode is Editor.
 */
@Composable
fun ModeSwitcherContent(
    cameraUiVM: CameraUiViewModel,
    fragmentManager: FragmentManager,
    context: Context,
    callback: CameraCallbacks?,
) {
    ConstraintLayout(Modifier.fillMaxWidth()) {
        // Until the LiveData delivers a value, state is Photo, so neither bar shows.
        val state by cameraUiVM.shutterMode.observeAsState(HomeTab.Photo)
        val (component1, component2) = createRefs()
        // Keyed on component2 so the block is rebuilt only if that reference changes; it hands the
        // top bar the tab bar's reference.
        val constrainBlock = remember(component2) { ConstrainToBottomLayer(component2) }
        AnimatedVisibility(
            state === HomeTab.Editor,
            Modifier.fillMaxWidth().fillMaxHeight().constrainAs(component1, constrainBlock),
            slideInVertically(initialOffsetY = IntToIntegerBoxerAlt) + fadeIn(),
            slideOutVertically(TweenSpec(durationMillis = 0, easing = LinearOutSlowInEasing), IntToIntegerBoxer)
                + fadeOut(TweenSpec(durationMillis = 0, easing = LinearEasing))
        ) {
            AnimatedTopBarContent(fragmentManager, cameraUiVM, context, callback)
        }
        // The tab bar is not animated and leaves composition directly, so its remembered index is
        // lost and restarts at 0 on the next entry to Editor.
        if (state === HomeTab.Editor) {
            // Index into tabs; 0 is Editor, the mode this branch requires.
            val mutableState = remember { mutableStateOf(0) }
            val tabs = listOf(HomeTab.Editor, HomeTab.Photo, HomeTab.Video)
            // Alpha is forced to 1 so the resource color draws opaque; the same color is passed
            // twice to the row below.
            val color = colorResource(R.color.mode_bar_background).copy(alpha = 1.0f)
            Column(
                Modifier.fillMaxWidth().height(CameraDimens.modeBarHeight())
                    .constrainAs(component2, CenterConstraintBlock())
                    .background(color)
            ) {
                // mutableState is the same object across recompositions, so the setter is built
                // once per entry into composition.
                val onTabSelected = remember(mutableState) { TabSelectionSetter(mutableState) }
                CenterSelectableTabRow(
                    Modifier.fillMaxWidth().height(CameraDimens.modeTabHeight()),
                    color,
                    color,
                    mutableState.value,
                    onTabSelected
                ) {
                    TabRowContent(tabs, mutableState, cameraUiVM)
                }
                val indicator = remember { IndicatorCanvasDraw() }
                // The Column is modeBarHeight tall and the row takes modeTabHeight, so this Canvas
                // fills whatever height is left; the remembered draw block is reused on every
                // recomposition.
                Canvas(Modifier.fillMaxWidth().fillMaxHeight(), onDraw = indicator)
            }
        }
    }
}
