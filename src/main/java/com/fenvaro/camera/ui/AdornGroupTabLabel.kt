package com.fenvaro.camera.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.fenvaro.camera.fa.data.AdornGroup
import com.google.accompanist.pager.PagerState
import kotlin.jvm.internal.Ref

/**
 * Tab label for the adorn pager. Index 0 is always the local tab, and index 1 is the popular tab
 * only while hasHotAdorn is true.
 */
class AdornGroupTabLabel(
    private val index: Int,
    private val hasHotAdorn: State<Boolean>,
    private val defaultItem: Ref.IntRef,
    private val tintColor: Color,
    private val pagerState: PagerState,
    private val groups: State<List<AdornGroup>?>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skip when nothing changed since the last composition
        if ((changed and 0b1011) == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -788154612,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.AdornGroupTabPanel.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BottomOverlayPanel.kt:210)"
                )
            }
            val modifier = Modifier.wrapContentWidth()
                .padding(start = CameraDimens.padding(), end = CameraDimens.padding())
            val curTitle = if (index == 0) {
                "Local"
            } else {
                if (hasHotAdorn.value && index == 1) {
                    "Popular"
                } else {
                    // Group tabs start at defaultItem, so with defaultItem 2 the tab at index 3
                    // shows groups[1]. A null or empty list, or an index below the offset, gives
                    // an empty title.
                    if (!readAdornGroups(groups).isNullOrEmpty() && index >= defaultItem.element) {
                        androidx.compose.ui.text.y_2.a(
                            readAdornGroups(groups)!![index - defaultItem.element].title,
                            n0.e_2.b.a()
                        ) ?: ""
                    } else {
                        ""
                    }
                }
            }

            val textStyle = TextStyle(
                color = tintColor,
                fontWeight = if (pagerState.currentPage == index) {
                    FontWeight.Bold
                } else {
                    null
                }
            )

            Text(
                text = curTitle,
                modifier = modifier,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                style = textStyle,
                maxLines = 1
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
