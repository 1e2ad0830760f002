/*
 * Sends the back press back to the Main bottom state while the beauty panel is shown. The same
 * state callback is given to both the back action and the panel.
 */
package com.fenvaro.camera.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * The beauty panel inside its AnimatedVisibility. Always emits its content.
 */
@Composable
internal fun AnimatedVisibilityScope.AnimatedBottomVisibility(
    bottomState: BottomState,
    onBottomStateChanged: (BottomState) -> Unit
) {
    // Keyed on both inputs, so the back action is rebuilt whenever the state or callback changes.
    val onBack = remember(bottomState, onBottomStateChanged) {
        BottomStateMainAction(bottomState, onBottomStateChanged)
    }
    BackPressHandler(onBack)
    BeautyTabPanel(onBottomStateChanged)
}
