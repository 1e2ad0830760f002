/*
 * Centers the selected tab of a row by turning tab positions into a scroll offset and back again.
 * onLaidOut pushes the offset for a newly selected tab to a callback, and findClosestTab maps an
 * offset back to a tab index.
 */
package com.fenvaro.camera.ui

import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.absoluteValue

/**
 * Scroll state of a tab row that keeps the selected tab in the middle.
 */
internal class ScrollableTabData(
    private val coroutineScope: CoroutineScope
) {
    /**
     * Set after each scroll is launched, so layouts that keep the same selection launch nothing.
     */
    private var lastSelectedTab: Int? = null

    fun calculateScrollOffset(
        tabPositions: List<TabPosition>,
        selectedTab: Int
    ): Int {
        val totalTabRowWidth = tabPositions.lastOrNull()?.right?.toInt() ?: 0
        val visibleWidth = totalTabRowWidth / 2
        // An index out of range returns 0, which means no scroll.
        val tabWidth = tabPositions.getOrNull(selectedTab)?.center ?: return 0
        // Example: centers 50, 150 and 250 with a last right edge of 300 give 150 - 250 = -100 for
        // tab 2.
        return visibleWidth - tabWidth
    }

    fun findClosestTab(
        tabPositions: List<TabPosition>,
        offsetX: Float
    ): Int {
        // last() throws on an empty list.
        val edgeOffset = (tabPositions.last().right / 2)
        var targetTab = 0
        var minOffset = Int.MAX_VALUE
        tabPositions.forEachIndexed { index, value ->
            val centerTab = value.center
            val targetOffset = edgeOffset - centerTab - offsetX
            // Strict less-than keeps the lower index on ties; with offsetX -100 the example above
            // gives distances 200, 100 and 0, so tab 2 is chosen.
            if (targetOffset.toInt().absoluteValue < minOffset) {
                minOffset = targetOffset.toInt().absoluteValue
                targetTab = index
            }
        }
        return targetTab
    }

    fun onLaidOut(
        density: Density,
        tabPositions: List<TabPosition>,
        selectedTab: Int,
        toOffsetX: (Float) -> Unit
    ) {
        if (lastSelectedTab == null || lastSelectedTab != selectedTab) {
            lastSelectedTab = selectedTab
            coroutineScope.launch {
                toOffsetX(calculateScrollOffset(tabPositions, selectedTab).toFloat())
            }
        }
    }
}
