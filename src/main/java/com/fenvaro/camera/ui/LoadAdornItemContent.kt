package com.fenvaro.camera.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

/**
 * Grid item content that shows the deleted-view cell of the load list. The item scope is not used.
 */
internal class LoadAdornItemContent(
    private val uiViewModel: CameraUiViewModel,
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
  override operator fun invoke(
    item: LazyGridItemScope,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    if (`$changed` and 81 == 16 && `$composer`.skipping) {
      `$composer`.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(
          -370736457,
          `$changed`,
          -1,
          "com.fenvaro.camera.fa.ui.LoadAdornLazy.<anonymous>.<anonymous> (BottomOverlayPanel.kt:350)"
        )
      }
      // The flags passed are the constant 8, not bits taken from `$changed`.
      deletedViewOfAdornItem(uiViewModel, `$composer`, 8)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
