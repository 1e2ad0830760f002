package com.fenvaro.camera.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.fenvaro.camera.fa.data.Adorn
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

/**
 * Draws the same adorn cell as HotAdornItemContent, for the load list. It keeps the caller's
 * `$dirty` flags.
 */
internal class LoadAdornItemWithId(
    private val adorn: Adorn,
    private val selectId: MutableState<Long>,
    private val uiViewModel: CameraUiViewModel,
    private val pageIndex: Int,
    private val `$dirty`: Int,
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
  override operator fun invoke(
    item: LazyGridItemScope,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    // Skips only when the composer allows skipping and the masked flags (`$changed` and 81) equal
    // 16.
    if (`$changed` and 81 == 16 && `$composer`.skipping) {
      `$composer`.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(
          -354375957,
          `$changed`,
          -1,
          "com.fenvaro.camera.fa.ui.LoadAdornLazy.<anonymous>.<anonymous>.<anonymous> (BottomOverlayPanel.kt:354)"
        )
      }
      // Shifts `$dirty` left by 3 and by 6 into the slots masked by 112 and 7168, and always ORs
      // in 520.
      adornItem(adorn, selectId, uiViewModel, pageIndex, `$composer`, (`$dirty` shl 3 and 112) or 520 or (`$dirty` shl 6 and 7168))
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
