package com.fenvaro.camera.ui

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

/**
 * Cancel button of the local adorn delete dialog. A click only dismisses the dialog and never
 * triggers a delete.
 */
internal class LocalAdornDismissButton(
    private val onDismissListener: () -> Unit,
    private val `$dirty`: Int,
) : Function2<Composer, Int, Unit> {
  override operator fun invoke(`$composer`: Composer, `$changed`: Int) {
    if (`$changed` and 11 == 2 && `$composer`.skipping) {
      `$composer`.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(
            17811393,
            `$changed`,
            -1,
            "com.fenvaro.camera.fa.ui.LocalAdornDeleteDialog.<anonymous>.<anonymous> (BottomOverlayPanel.kt:951)"
        )
      }
      // Remembered click action, recreated only when the listener changes
      `$composer`.startReplaceableGroup(1157296644)
      val invalid = `$composer`.changed(onDismissListener)
      var onClick = `$composer`.rememberedValue()
      // Composer.Empty means nothing has been stored yet, which is the case on the first
      // composition.
      if (invalid || onClick == Composer.Empty) {
        onClick = DismissOnlyAction(onDismissListener)
        `$composer`.updateRememberedValue(onClick)
      }
      `$composer`.endReplaceableGroup()
      // This group's slot only ever stores a DismissOnlyAction, so the cast succeeds.
      TextButton(
          onClick = onClick as () -> Unit,
          modifier = Modifier,
          content = ThisBottomOverlayPanel.dismissButtonContent
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
