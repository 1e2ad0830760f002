/*
 * Builds the camera screen's tab rows. The first CenterSelectableTabRow measures its tabs side by
 * side, asks ScrollableTabData for the offset that centres the selected tab, and shifts the whole
 * strip by that offset plus any drag in progress; a finished drag picks a tab through
 * findClosestTab and reports it via onTabSelected. The second overload hands everything to the
 * material ScrollableTabRow, and the remaining composables are tab and indicator pieces used with
 * them.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * A tab row that keeps the selected tab in its middle. Dragging the row sideways selects the tab
 * that ends up closest to the middle.
 */
@Composable
fun CenterSelectableTabRow(
    modifier: Modifier = Modifier,
    containerColor: Color = Color.Transparent,
    contentColor: Color = LocalContentColor.current,
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit,
    content: @Composable () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // Kept across recompositions; a new one is made only with a new scope.
    val scrollableTabData = remember(coroutineScope) { ScrollableTabData(coroutineScope) }
    val offsetX = remember { mutableFloatStateOf(0f) }
    val dragOffset = remember { mutableFloatStateOf(0f) }
    // A plain one-slot array, not state: measurement writes the latest positions into it and the
    // drag handler reads them, without causing recomposition.
    val tabPositionsHolder = remember { arrayOf(emptyList<TabPosition>()) }
    CompositionLocalProvider(LocalContentColor provides contentColor) {
        SubcomposeLayout(
            modifier
                .background(containerColor)
                .selectableGroup()
                .pointerInput(onTabSelected) {
                    // Keyed on onTabSelected, so a new callback restarts detection. Each drag step
                    // adds to dragOffset, which moves the strip under the finger; on release the
                    // combined offset picks the nearest tab and the drag offset goes back to zero,
                    // and a cancel resets it without selecting.
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            val positions = tabPositionsHolder[0]
                            if (positions.isNotEmpty()) {
                                onTabSelected(
                                    scrollableTabData.findClosestTab(positions, offsetX.floatValue + dragOffset.floatValue)
                                )
                            }
                            dragOffset.floatValue = 0f
                        },
                        onDragCancel = { dragOffset.floatValue = 0f }
                    ) { _, amount -> dragOffset.floatValue += amount }
                }
        ) { constraints ->
            val tabPlaceables = subcompose(TabComponent.Tabs, content)
                .map { it.measure(constraints.copy(minWidth = 0)) }
            // With no tabs the row is 0 high.
            val layoutHeight = tabPlaceables.maxOfOrNull { it.height } ?: 0
            var left = 0
            // left accumulates widths, so each tab starts where the previous one ends and
            // afterwards left is the strip's total width; widths 200, 300 and 100 give starts 0,
            // 200 and 500 and a total of 600.
            val tabPositions = tabPlaceables.map { placeable ->
                TabPosition(left, placeable.width).also { left += placeable.width }
            }
            tabPositionsHolder[0] = tabPositions
            val layoutWidth = constraints.maxWidth
            // The offset that ScrollableTabData reports is stored in offsetX and read at
            // placement.
            scrollableTabData.onLaidOut(this, tabPositions, selectedTabIndex) { offsetX.floatValue = it }
            // The divider spans the full row width.
            val dividerPlaceables = subcompose(TabComponent.Divider, CenterSelectableTabRowSingletons.lambda1)
                .map { it.measure(constraints.copy(minHeight = 0, minWidth = layoutWidth)) }
            layout(layoutWidth, layoutHeight) {
                // The tabs start so that their own middle sits at the row's middle, shifted by the
                // offset that brings the selected tab there.
                val start = (layoutWidth - left) / 2 + (offsetX.floatValue + dragOffset.floatValue).roundToInt()
                // Example: row 1000 wide, strip 600, offset 0: start is 200, so the tabs sit at
                // 200, 400 and 700 and the strip is centred.
                tabPlaceables.forEachIndexed { index, placeable ->
                    placeable.placeRelative(start + tabPositions[index].left, 0)
                }
                // Placed along the bottom edge.
                dividerPlaceables.forEach { it.placeRelative(0, layoutHeight - it.height) }
            }
        }
    }
}

/**
 * A scrollable tab row whose indicator is drawn from the tabs' positions.
 */
@Composable
fun CenterSelectableTabRow(
    selectedTabIndex: Int,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.Transparent,
    contentColor: Color = LocalContentColor.current,
    edgePadding: Dp = 0.dp,
    indicator: @Composable (List<androidx.compose.material.TabPosition>) -> Unit,
    tabs: @Composable () -> Unit
) {
    // Only passes its arguments on, adding the shared divider from
    // CenterSelectableTabRowSingletons.
    ScrollableTabRow(
        selectedTabIndex = selectedTabIndex,
        modifier = modifier,
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        edgePadding = edgePadding,
        indicator = indicator,
        divider = CenterSelectableTabRowSingletons.lambda1,
        tabs = tabs
    )
}

object CenterTabRowDefaults {
    @Composable
    fun Divider() {
        // A transparent divider, so nothing shows where the material row would draw one.
        TabRowDefaults.Divider(color = Color.Transparent)
    }
}

object TabIndicatorDefaults {
    /** A dot under the selected tab. */
    @Composable
    fun CustomSliderHolder(modifier: Modifier) {
        // The draw object is remembered, so each recomposition reuses one instance; the canvas
        // fills the width and is 6dp tall.
        val draw = remember { IndicatorCanvasDraw() }
        Canvas(modifier.fillMaxWidth().height(6.dp), onDraw = draw)
    }
}

/** A tab that shows only its text; it takes no ripple. */
@Composable
fun CustomLeadingIconTab(
    modifier: Modifier = Modifier,
    selected: Boolean,
    onClick: () -> Unit,
    enabled: Boolean = true,
    text: @Composable () -> Unit
) {
    // indication = null turns off the ripple; Role.Tab tells accessibility services this is a tab,
    // and the text is centred in the box.
    Box(
        modifier.selectable(
            selected = selected,
            onClick = onClick,
            enabled = enabled,
            role = Role.Tab,
            interactionSource = remember { MutableInteractionSource() },
            indication = null
        ),
        contentAlignment = Alignment.Center
    ) {
        text()
    }
}

@Composable
fun SelectableTab(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // Passes straight to the material Tab with a column content slot.
    Tab(selected = selected, onClick = onClick, modifier = modifier, content = content)
}

@Composable
fun CameraTab(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: @Composable (() -> Unit)? = null,
    icon: @Composable (() -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    selectedContentColor: Color = LocalContentColor.current,
    unselectedContentColor: Color = selectedContentColor.copy(alpha = ContentAlpha.medium)
) {
    // Uses a remembered interaction source when none is given; unselected content defaults to the
    // selected colour at medium alpha.
    Tab(
        selected = selected,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        text = text,
        icon = icon,
        interactionSource = interactionSource ?: remember { MutableInteractionSource() },
        selectedContentColor = selectedContentColor,
        unselectedContentColor = unselectedContentColor
    )
}
