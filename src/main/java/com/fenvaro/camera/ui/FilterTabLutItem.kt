package com.fenvaro.camera.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.photos.selrolia.LutFilterGroup

/**
 * Lazy-list item for the LUT filter at position in group, colored by selectColors[index].
 */
private class FilterTabLutItem(
    private val group: LutFilterGroup,
    private val uiViewModel: CameraUiViewModel,
    private val selectId: MutableState<Int>,
    private val scrollState: MutableState<Boolean>,
    private val isShowProgress: MutableState<Boolean>,
    private val selectColors: Array<Long>,
    private val index: Int,
    private val keepState: MutableState<Boolean>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, position: Int, composer: Composer, changed: Int) {
        // When the caller left position's flag bits unset, position is compared here: 32 if it
        // changed, 16 if not.
        val dirty = if ((changed and 112) == 0)
            (if (composer.changed(position)) 32 else 16) or changed
        else
            changed
        if ((dirty and 721) == 144 && composer.skipping)
            composer.skipToGroupEnd()
        else {
            if (isTraceInProgress())
                traceEventStart(432569686, changed, -1,
                    "com.fenvaro.camera.fa.ui.FilterTabPanel.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BottomOverlayPanel.kt:1289)")
            // A null entry draws nothing, but the trace pair still closes.
            val item = group[position]
            if (item != null)
                LutFilterItem(item, uiViewModel, selectId, scrollState, isShowProgress,
                    selectColors[index], keepState, composer, 1600968)
            if (isTraceInProgress())
                traceEventEnd()
        }
    }
}
