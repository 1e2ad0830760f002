package com.fenvaro.camera.ui

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * Delete button of the local adorn delete dialog. A click both dismisses the dialog and requests
 * the delete.
 */
@Composable
internal fun LocalAdornDeleteButton(
    onDismissListener: () -> Unit,
    onDeleteAdornClicked: () -> Unit,
) {
    // Remembered click action, recreated only when one of the listeners changes. The dismiss
    // listener runs before the delete callback.
    val onClick = remember(onDismissListener, onDeleteAdornClicked) {
        DismissAndDeleteAction(onDismissListener, onDeleteAdornClicked)
    }
    TextButton(
        onClick = onClick,
        modifier = Modifier,
        content = BottomOverlayPanelSingletons.deleteButtonContent
    )
}
