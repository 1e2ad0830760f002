/*
 * Text button whose click only runs the dismiss listener, through a DismissOnlyAction kept across
 * recompositions.
 */
package com.fenvaro.camera.ui

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
internal fun LocalAdornDismissButton(onDismissListener: () -> Unit) {
    // Remembered click action, recreated only when the listener changes
    val onClick = remember(onDismissListener) { DismissOnlyAction(onDismissListener) }
    // The label comes from the shared dismissButtonContent, and the default Modifier leaves the
    // button sized by its content.
    TextButton(
        onClick = onClick,
        modifier = Modifier,
        content = BottomOverlayPanelSingletons.dismissButtonContent
    )
}
