/*
 * Builds the single-line, centered, 12sp label for one pager tab, tinted with tintColor. The title
 * comes from the tab's index. Index 0 is always "Local". Index 1 is "Popular" while hasHotAdorn is
 * true. Any other index reads a group title from readAdornGroups(groups), offset by defaultItem.
 * The label is bold only while the pager's current page equals this index.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.toUpperCase
import androidx.compose.ui.unit.sp
import com.fenvaro.camera.fa.data.AdornGroup
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState

@OptIn(ExperimentalPagerApi::class)
@Composable
fun AdornGroupTabLabel(
    index: Int,
    hasHotAdorn: State<Boolean>,
    defaultItem: Int,
    tintColor: Color,
    pagerState: PagerState,
    groups: State<List<AdornGroup>?>
) {
    val modifier = Modifier.wrapContentWidth()
        .padding(start = CameraDimens.padding(), end = CameraDimens.padding())
    val curTitle = if (index == 0) {
        "Local"
    } else {
        // The "Popular" check comes before the group lookup, so a hot tab at index 1 takes that
        // slot ahead of any group.
        if (hasHotAdorn.value && index == 1) {
            "Popular"
        } else {
            // The index >= defaultItem guard keeps the subtraction from going negative. For
            // example, with defaultItem 2, index 3 reads the group at position 1, and index 1
            // without a hot tab gets an empty title.
            if (!readAdornGroups(groups).isNullOrEmpty() && index >= defaultItem) {
                // The title is uppercased with the current locale list, so case mapping follows
                // the device language.
                readAdornGroups(groups)!![index - defaultItem].title.toUpperCase(LocaleList.current)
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
            // A null weight leaves the weight to Text's default, so only the current page stands
            // out.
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
