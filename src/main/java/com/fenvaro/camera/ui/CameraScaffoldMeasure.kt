/*
 * Measures and places the camera screen's layers in a single subcompose pass. Each slot is
 * subcomposed under its own CameraLayer key and measured with no minimum size. The whole layout
 * takes the incoming maximum width and height. Bar heights, insets and dimension constants go to
 * layoutPositions, whose callback writes the bottom bar's fit height into the shared MutableState,
 * pushes positions into the view model and sets the viewfinder's vertical offset. Each measure
 * pass also writes to the view model, and the order of placement decides which layer draws on top.
 */
package com.fenvaro.camera.ui

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

/**
 * Implemented as a Function2, so an instance can be passed wherever a (SubcomposeMeasureScope,
 * Constraints) -> MeasureResult measure lambda is expected.
 */
class CameraScaffoldMeasure(
    private val topMenuBar: @Composable () -> Unit,
    private val bottomBar: @Composable () -> Unit,
    private val interLayer: @Composable () -> Unit,
    private val coverLayer: @Composable () -> Unit,
    private val clickLayer: @Composable () -> Unit,
    private val localAdornDeleteLayer: @Composable () -> Unit,
    private val insetsValues: PaddingValues,
    private val context: Context,
    private val uiViewModel: CameraUiViewModel,
    private val viewFinder: @Composable (Int, Int) -> Unit,
    private val camEditorLayer: @Composable (Int) -> Unit,
    private val bottomBarFitHeight: MutableState<Dp>
) : Function2<SubcomposeMeasureScope, Constraints, MeasureResult> {

    override fun invoke(p1: SubcomposeMeasureScope, p2: Constraints): MeasureResult {
        val constraints = p2
        return with(p1) {
            // Children are measured without a minimum size
            val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
            // The layout always fills the maximum constraints, whatever size its children measured
            // to.
            val layoutWidth = constraints.maxWidth
            val layoutHeight = constraints.maxHeight
            val topMenuPlaceables = subcompose(
                CameraLayer.TopMenuBar,
                topMenuBar
            ).map { measurable -> measurable.measure(looseConstraints) }
            // Holds a height in pixels, not a Placeable; with no top menu children it falls back
            // to CameraDimens.topMenuBarHeight, so positioning still reserves room for the menu.
            val topMenuPlaceable =
                topMenuPlaceables.maxOfOrNull { it.height } ?: CameraDimens.topMenuBarHeight.roundToPx()

            val bottomBarPlaceables = subcompose(CameraLayer.BottomBar, bottomBar)
                .map { measurable -> measurable.measure(looseConstraints) }
            // Height of the tallest bottom bar child, or 0 when the bar emits nothing; it anchors
            // the bar above the navigation bar.
            val bottomBarPlaceable = bottomBarPlaceables.maxOfOrNull { it.height } ?: 0
            // The viewfinder gets the full layout size as arguments, so it can size itself even
            // though it is measured with loose constraints.
            val viewFinderPlaceables = subcompose(CameraLayer.ViewFinder) {
                viewFinder(layoutWidth, layoutHeight)
            }.map { it.measure(looseConstraints) }
            val interLayerPlaceables = subcompose(CameraLayer.InterLayer, interLayer)
                .map { measurable -> measurable.measure(looseConstraints) }
            val coverLayerPlaceables = subcompose(CameraLayer.CoverLayer, coverLayer)
                .map { measurable -> measurable.measure(looseConstraints) }
            val clickLayerPlaceables = subcompose(CameraLayer.ClickLayer, clickLayer)
                .map { measurable -> measurable.measure(looseConstraints) }
            val localAdornDeletePlaceables = subcompose(CameraLayer.LocalAdornLayer, localAdornDeleteLayer)
                .map { measurable -> measurable.measure(looseConstraints) }
            val viewFinderHeight = viewFinderPlaceables.maxOfOrNull { it.height } ?: 0

            var statusBarHeight: Int
            CameraUtils.apply {
                // On isMiPlayDevice the height comes from the top window inset; otherwise
                // CameraUtils.getStatusBarHeight(context) supplies it.
                statusBarHeight = if (isMiPlayDevice()) {
                    insetsValues.calculateTopPadding().roundToPx()
                } else {
                    getStatusBarHeight(context)
                }
            }
            // Subcomposed only after statusBarHeight is known, because this layer's content takes
            // that value as its argument.
            val camEditorLayerPlaceables = subcompose(CameraLayer.CamEditorLayer) {
                camEditorLayer(statusBarHeight)
            }.map { it.measure(looseConstraints) }

            val navigationBarHeight = insetsValues.calculateBottomPadding().roundToPx()
            // The bottom inset is pushed to the view model on every measure pass, not only when it
            // changes.
            uiViewModel.updateNaviBarHeight(navigationBarHeight)
            // Stays 0, leaving the viewfinder at the top, unless the layoutPositions callback
            // assigns it.
            var transformViewFinderY = 0
            val cambottomPadding = CameraDimens.camBottomPadding.roundToPx()
            val cameraBottomMargin = CameraDimens.cameraBottomMargin.roundToPx()
            val transformFinder = CameraDimens.transformFinderOffset.roundToPx()
            layoutPositions(
                layoutHeight,
                statusBarHeight,
                navigationBarHeight,
                topMenuPlaceable,
                viewFinderHeight,
                cambottomPadding,
                cameraBottomMargin,
                transformFinder,
                uiViewModel
            ) { bottomSize, transformViewFinderYPos ->
                bottomBarFitHeight.value = bottomSize.toDp()
                // bottomSize is in pixels; at density 2, 300px becomes 150.dp, and with a 10.dp
                // transformFinderOffset the trans position passed on would be 160f.
                uiViewModel.updateTransformViewFinderY(transformViewFinderYPos)
                uiViewModel.updateCambottomTransPos(
                    (bottomSize.toDp() + CameraDimens.transformFinderOffset).value
                )
                // Captured here so the placement block below can read the offset the callback
                // produced.
                transformViewFinderY = transformViewFinderYPos
            }
            // Later placements draw above earlier ones, so this order runs from the viewfinder at
            // the back to the click layer at the front.
            layout(layoutWidth, layoutHeight) {
                viewFinderPlaceables.forEach {
                    it.placeRelative(0, transformViewFinderY)
                }
                coverLayerPlaceables.forEach {
                    it.placeRelative(0, 0)
                }
                interLayerPlaceables.forEach { measurable ->
                    measurable.placeRelative(0, 0)
                }
                topMenuPlaceables.forEach {
                    // The top menu starts just below the status bar.
                    it.placeRelative(0, statusBarHeight)
                }
                // With layoutHeight 2400, a 300px bar and a 100px navigation bar, the bar's top
                // lands at y = 2000.
                val bottomBarY = layoutHeight - bottomBarPlaceable - navigationBarHeight
                bottomBarPlaceables.forEach {
                    it.placeRelative(0, bottomBarY)
                }
                camEditorLayerPlaceables.forEach {
                    it.placeRelative(0, 0)
                }
                localAdornDeletePlaceables.forEach {
                    it.placeRelative(0, 0)
                }
                // Placed last, so this layer is topmost and gets pointer input before the layers
                // beneath it.
                clickLayerPlaceables.forEach {
                    it.placeRelative(0, 0)
                }
            }
        }
    }
}
