package com.fenvaro.camera.ui

import android.text.TextUtils
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.toUpperCase
import androidx.compose.ui.unit.sp
import com.fenvaro.camera.core.R
import com.fenvaro.photos.selrolia.LutFilterGroup
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState

/**
 * The "no filter" tab label, bolded while no page was clicked and no scroll is active.
 */
@Composable
internal fun FilterNoneTabLabel(
    tintColor: Color,
    tempClickPage: MutableState<Int>,
    scrollState: MutableState<Boolean>,
) {
    // A null weight leaves the text at its default weight instead of forcing normal.
    val fontWeight = if (tempClickPage.value == -1 && !scrollState.value) FontWeight.Bold else null
    Text(
        stringResource(R.string.filter_none),
        Modifier.wrapContentWidth(),
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
        maxLines = 1,
        style = TextStyle(color = tintColor, fontWeight = fontWeight)
    )
}

@OptIn(ExperimentalPagerApi::class)
@Composable
fun FilterTabLabel(
    title: String?,
    group: LutFilterGroup,
    tintColor: Color,
    pagerState: PagerState,
    i: Int,
    tempClickPage: MutableState<Int>,
    scrollState: MutableState<Boolean>
) {
    // The same CameraDimens padding is applied on the start and end sides.
    val modifier = Modifier.wrapContentWidth()
        .padding(start = CameraDimens.padding(), end = CameraDimens.padding())
    // A non-empty title is shown as is; otherwise group.title is upper-cased, and a null group
    // title gives an empty label.
    val curTitle =
        if (title != null && TextUtils.isEmpty(title) == false) title else group.title
            ?.let { it.toUpperCase(LocaleList.current) } ?: ""
    // Example: with currentPage 2 and i 2, tempClickPage -1 with scrollState false gives default
    // weight, and setting scrollState to true makes the label bold.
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
}
