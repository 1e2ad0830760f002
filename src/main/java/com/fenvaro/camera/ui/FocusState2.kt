/*
 * Turns the camera's focus callbacks into a Compose state object: each call replaces the whole
 * indicator, so composables reading collectIndicator recompose with the new pulse, visibility and
 * position.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import com.fenvaro.lib.cameracompat.FocusOverlay

/**
 * The focus indicator the camera drives, kept as Compose state that FocusUi draws.
 */
class FocusState2 : FocusOverlay.Indicator {

    class FocusIndicator(val isPulsing: Boolean, val isVisible: Boolean, val position: Offset)

    /**
     * Starts hidden, with no position.
     */
    private var indicator by mutableStateOf(FocusIndicator(false, false, Offset.Unspecified))

    @Composable
    fun collectIndicator(): FocusIndicator = indicator

    override fun showStart(x: Float, y: Float) {
        indicator = FocusIndicator(true, true, Offset(x, y))
    }

    /**
     * Success and fail give the same state: the pulse stops and the indicator stays visible at the
     * point given to showStart.
     */
    override fun showSuccess() {
        indicator = FocusIndicator(false, true, indicator.position)
    }

    override fun showFail() {
        indicator = FocusIndicator(false, true, indicator.position)
    }

    override fun clear() {
        indicator = FocusIndicator(false, false, indicator.position)
    }
}
