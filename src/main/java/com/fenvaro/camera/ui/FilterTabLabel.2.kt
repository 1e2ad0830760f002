package com.fenvaro.camera.ui

import android.text.TextUtils
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.fenvaro.photos.selrolia.LutFilterGroup
import com.google.accompanist.pager.PagerState

/**
 * Tab label for filter group i, bolded only when its page is current and a click or scroll is
 * active.
 */
class FilterTabLabel(
    private val title: String?,
    private val group: LutFilterGroup,
    private val tintColor: Color,
    private val pagerState: PagerState,
    private val i: Int,
    private val tempClickPage: MutableState<Int>,
    private val scrollState: MutableState<Boolean>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skip when nothing changed since the last composition
        if ((changed and 0b1011) == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -2048807391,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.FilterTabPanel.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BottomOverlayPanel.kt:1188)"
                )
            }
            val modifier = Modifier.wrapContentWidth()
                .padding(start = CameraDimens.padding(), end = CameraDimens.padding())
            // A non-empty title is shown as is; otherwise group.title goes through the text call,
            // and a null group title gives an empty label.
            val curTitle =
                if (title != null && TextUtils.isEmpty(title) == false) title else group.title
                    ?.let { androidx.compose.ui.text.y_2.a(it, n0.e_2.b.a()) } ?: ""
            val textStyle = TextStyle(
                color = tintColor,
                fontWeight = if (pagerState.currentPage == i && (tempClickPage.value != -1 || scrollState.value)) {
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
