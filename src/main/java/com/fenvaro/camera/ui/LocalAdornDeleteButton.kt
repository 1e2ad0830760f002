package com.fenvaro.camera.ui

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

/**
 * Delete button of the local adorn delete dialog. A click both dismisses the dialog and requests
 * the delete.
 */
internal class LocalAdornDeleteButton(
    private val onDismissListener: () -> Unit,
    private val onDeleteAdornClicked: () -> Unit,
    private val `$dirty`: Int,
) : Function2<Composer, Int, Unit> {
  override operator fun invoke(`$composer`: Composer, `$changed`: Int) {
    if (`$changed` and 11 == 2 && `$composer`.skipping) {
      `$composer`.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(
          -1505951229,
          `$changed`,
          -1,
          "com.fenvaro.camera.fa.ui.LocalAdornDeleteDialog.<anonymous>.<anonymous> (BottomOverlayPanel.kt:936)"
        )
      }
      // Remembered click action, recreated only when one of the listeners changes
      `$composer`.startReplaceableGroup(511388516)
      // `or` is used instead of `||`, so both changed() calls always run. Short-circuiting would
      // skip one call and misalign the composer's slots.
      val invalid = `$composer`.changed(onDismissListener) or `$composer`.changed(onDeleteAdornClicked)
      var onClick = `$composer`.rememberedValue()
      // Composer.Empty means nothing has been stored yet, which is the case on the first
      // composition.
      if (invalid || onClick == Composer.Empty) {
        // The dismiss listener runs before the delete callback.
        onClick = DismissAndDeleteAction(onDismissListener, onDeleteAdornClicked)
        `$composer`.updateRememberedValue(onClick)
      }
      `$composer`.endReplaceableGroup()
      TextButton(
        onClick = onClick as () -> Unit,
        modifier = Modifier,
        content = ThisBottomOverlayPanel.deleteButtonContent
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }

}
