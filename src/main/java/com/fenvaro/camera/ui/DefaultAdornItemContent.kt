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
 * Grid item that draws one adorn through adornItem; the grid item scope is unused.
 */
private class DefaultAdornItemContent(
    private val adorn: Adorn,
    private val selectId: MutableState<Long>,
    private val uiViewModel: CameraUiViewModel,
    private val pageIndex: Int,
    private val dirty: Int
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyGridItemScope, composer: Composer, changed: Int) {
        // Skips recomposition when the change flags match and the composer allows skipping.
        if ((changed and 81) == 16 && composer.skipping)
            composer.skipToGroupEnd()
        else {
            if (isTraceInProgress())
                traceEventStart(-2097724288, changed, -1,
                    "com.fenvaro.camera.fa.ui.DefaultAdornLazy.<anonymous>.<anonymous>.<anonymous> (BottomOverlayPanel.kt:388)")
            // Moves bits of dirty into new positions and adds 520; for example, dirty = 6 gives 48
            // or 520 or 0 = 568.
            adornItem(adorn, selectId, uiViewModel, pageIndex, composer,
                dirty shl 3 and 112 or 520 or (dirty shl 6 and 7168))
            if (isTraceInProgress())
                traceEventEnd()
        }
    }
}
