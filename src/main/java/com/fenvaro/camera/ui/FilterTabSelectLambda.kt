package com.fenvaro.camera.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Lazy-list item that draws the no-LUT filter entry; the item scope and position are ignored.
 */
private class FilterTabSelectLambda(
    private val selectId: MutableState<Int>,
    private val tempClickPage: MutableState<Int>,
    private val scrollState: MutableState<Boolean>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, position: Int, composer: Composer, changed: Int) {
        // Skips recomposition when the change flags match and the composer allows skipping.
        if ((changed and 641) == 128 && composer.skipping)
            composer.skipToGroupEnd()
        else {
            // Start and end tracing are each guarded by the same check, so the pair always
            // matches.
            if (isTraceInProgress())
                traceEventStart(-765105547, changed, -1,
                    "com.fenvaro.camera.fa.ui.FilterTabPanel.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BottomOverlayPanel.kt:1277)")
            noLutFilterItem(selectId, tempClickPage, scrollState, composer, 438)
            if (isTraceInProgress())
                traceEventEnd()
        }
    }
}
