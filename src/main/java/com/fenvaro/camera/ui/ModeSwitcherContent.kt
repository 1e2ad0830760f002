package com.fenvaro.camera.ui

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.c0_2
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.j_2
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.materializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.res.colorResource
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.fragment.app.FragmentManager
import com.fenvaro.camera.core.CameraCallbacks
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.core.R
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

class ModeSwitcherContent(
    private val scope: ConstraintLayoutScope,
    private val changed: Int,
    private val onHelpersChanged: () -> Unit,
    private val cameraUiVM: CameraUiViewModel,
    private val fragmentManager: FragmentManager,
    private val context: Context,
    private val callback: CameraCallbacks,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, p1: Int) {
        // Skips the whole body when the composer may skip and the change flags show nothing
        // relevant changed.
        if ((p1 and 11 xor 2) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The helpers hash is captured before reset so the check at the end can tell whether
            // this pass changed the constraint helpers.
            val h = scope.helpersHashCode
            scope.reset()
            val it = scope
            val i = changed shr 3 and 112 or 8
            if (((if ((i and 14) == 0) i or (if (composer.changed(it)) 4 else 2) else i) and 91) == 18 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Until the LiveData emits, the mode reads as HomeTab.Photo, so neither the top
                // bar nor the mode bar is shown at first.
                val state = cameraUiVM.getShutterMode().observeAsState(HomeTab.Photo, composer, 56)
                val refs = scope.createRefs()
                val component1 = refs.component1()
                val component2 = refs.component2()
                val z = state.value === HomeTab.Editor
                val f = Modifier
                val modifier = f.fillMaxWidth().fillMaxHeight()
                composer.startReplaceableGroup(1157296644)
                val refChanged: Boolean = composer.changed(component2)
                var constrainBlock = composer.rememberedValue()
                // The constrain block is rebuilt only on first composition or when component2
                // changes, so constrainAs receives the same lambda across recompositions.
                if (refChanged || constrainBlock === Composer.Empty) {
                    constrainBlock = ConstrainToBottomLayer(component2)
                    composer.updateRememberedValue(constrainBlock)
                }
                composer.endReplaceableGroup()
                // The top bar is visible only in Editor mode. The exit transitions use 0 ms
                // tweens, so hiding is immediate while showing fades in.
                AnimatedVisibility(
                    z,
                    with(scope) { modifier.constrainAs(component1, constrainBlock as (ConstrainScope) -> Unit) },
                    j_2.E(null, IntToIntegerBoxerAlt, 1, null).plus(fadeIn()),
                    j_2.G(TweenSpec(durationMillis = 0, easing = c0_2.b()), IntToIntegerBoxer)
                        .plus(fadeOut(TweenSpec(durationMillis = 0, easing = c0_2.a()))),
                    null,
                    composableLambda(composer, 1831247260, true, AnimatedTopBarContent(fragmentManager, cameraUiVM, context, callback)),
                    composer,
                    196992,
                    16
                )
                // The mode bar and its remembered index exist only while in Editor mode. Leaving
                // Editor drops this group, so the selection starts at 0 again on return.
                if (state.value === HomeTab.Editor) {
                    composer.startReplaceableGroup(-492369756)
                    var rememberedState = composer.rememberedValue()
                    if (rememberedState === Composer.Empty) {
                        // Index 0 selects HomeTab.Editor, the first entry of the list below.
                        rememberedState = mutableStateOf(0)
                        composer.updateRememberedValue(rememberedState)
                    }
                    composer.endReplaceableGroup()
                    val mutableState = rememberedState as MutableState<Int>
                    // List order defines the tab indices: 0 Editor, 1 Photo, 2 Video.
                    val listOf = listOf(HomeTab.Editor, HomeTab.Photo, HomeTab.Video)
                    val d = with(scope) {
                        f.fillMaxWidth().height(CameraDimens.modeBarHeight()).constrainAs(component2, CenterConstraintBlock)
                    }
                    // Alpha is forced to 1 so the bar is opaque whatever alpha the color resource
                    // has.
                    val color = colorResource(R.color.mode_bar_background, composer, 0).copy(alpha = 1.0f)
                    val gTheme = d.background(color)
                    // Column layout of the mode tab bar
                    composer.startReplaceableGroup(-483455358)
                    val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    composer.startReplaceableGroup(-1323940314)
                    val density = composer.consume(LocalDensity)
                    val layoutDirection = composer.consume(LocalLayoutDirection)
                    val viewConfig = composer.consume(LocalViewConfiguration)
                    val companion = ComposeUiNode.Companion
                    val factory = companion.Constructor
                    val modifier2 = materializerOf(gTheme)
                    if (composer.applier !is Applier<*>) invalidApplier()
                    composer.startReusableNode()
                    // A node is created only while inserting. On recomposition the existing node
                    // is reused and only its properties are updated.
                    if (composer.inserting) composer.createNode(factory) else composer.useNode()
                    // Reuse stays disabled while the node's policy, density, direction and view
                    // configuration are set, and is re-enabled right after.
                    composer.disableReusing()
                    val updater = Updater<ComposeUiNode>(composer)
                    updater.set(measurePolicy, companion.SetMeasurePolicy)
                    updater.set(density, companion.SetDensity)
                    updater.set(layoutDirection, companion.SetLayoutDirection)
                    updater.set(viewConfig, companion.SetViewConfiguration)
                    composer.enableReusing()
                    modifier2.invoke(SkippableUpdater(composer), composer, 0)
                    composer.startReplaceableGroup(2058660585)
                    composer.startReplaceableGroup(-1163856341)
                    val color2 = colorResource(R.color.mode_bar_background, composer, 0).copy(alpha = 1.0f)
                    val modifier3 = f.fillMaxWidth().height(CameraDimens.modeTabHeight())
                    val index = mutableState.value
                    composer.startReplaceableGroup(1157296644)
                    val stateChanged: Boolean = composer.changed(mutableState)
                    var onTabSelected = composer.rememberedValue()
                    // The setter is rebuilt if the state instance changes, so the tabs never write
                    // to a stale state.
                    if (stateChanged || onTabSelected === Composer.Empty) {
                        onTabSelected = TabSelectionSetter(mutableState)
                        composer.updateRememberedValue(onTabSelected)
                    }
                    composer.endReplaceableGroup()
                    CenterSelectableTabRow(
                        modifier3,
                        color2,
                        color2,
                        index,
                        onTabSelected as (Int) -> Unit,
                        composableLambda(composer, -1416143849, true, TabRowContent(listOf, mutableState, cameraUiVM)),
                        composer,
                        196614,
                        0
                    )
                    Canvas(f.fillMaxWidth().fillMaxHeight(), IndicatorCanvasDraw, composer, 54)
                    // These end calls must mirror the start calls above in reverse order. An
                    // unbalanced group or node breaks the composer's slot table.
                    composer.endReplaceableGroup()
                    composer.endReplaceableGroup()
                    composer.endNode()
                    composer.endReplaceableGroup()
                    composer.endReplaceableGroup()
                }
            }
            // Callers are notified only when this pass actually altered the layout helpers.
            if (scope.helpersHashCode != h) {
                onHelpersChanged()
            }
        }
    }
}
