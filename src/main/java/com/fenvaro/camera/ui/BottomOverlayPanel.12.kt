package com.fenvaro.camera.ui

import android.annotation.SuppressLint
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenvaro.camera.core.R
import com.fenvaro.camera.adorn.viewmodel.UiViewModel
import com.fenvaro.photos.selrolia.LutViewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.pagerTabIndicatorOffset
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.launch
import translation.TitleTranslator

// Filter tab panel: group tabs, the filter items of all groups in one row,
// and the button that returns to the main bottom state.
@OptIn(ExperimentalPagerApi::class)
@SuppressLint("RememberReturnType")
@Composable
fun FilterTabPanel(
    lutViewModel: LutViewModel,
    onBottomStateChanged: (BottomState) -> Unit = {},
) {
    val composableScope = rememberCoroutineScope()
    Column(modifier = Modifier.fillMaxWidth()) {
        val uiViewModel: UiViewModel = viewModel()
        val lutGroups by lutViewModel.lutGroups.observeAsState()
        val selectLutFilter by uiViewModel.selectLutFilter.observeAsState()
        val camFinderTransState by uiViewModel.camFinderTransState.observeAsState(false)
        val selectColors = arrayOf(
            0xFF9EDBFF,
            0xFFC2CD8A,
            0xFFC1CCD1,
            0xFF8AAAB6,
            0xFFFE8E8E,
            0xFF81D1FE,
            0xFFA4C445,
            0xFFA7BCD4,
            0xFF6EBFCD,
            0xFF9B9B9B,
        )
        val tempClickPage = remember { mutableStateOf(0) }
        val scrollState = remember { mutableStateOf(false) }
        val initialList = mutableListOf<Int>()
        initialList.add(0, 0)
        // Index in the filter row where each group starts; entry 0 is the leading item.
        val totalList = remember { mutableStateOf(initialList) }
        // The list is mutated in place rather than reassigned, so these writes never trigger
        // recomposition by themselves. They are rebuilt on every recomposition while groups are
        // present, so stale offsets never pile up.
        if (lutGroups != null) {
            totalList.value.clear()
            totalList.value.add(0, 0)
        }
        var totalSize = 0
        // Entry i+1 is 1 plus the sizes of groups 0..i-1, because item 0 is the leading spacer.
        // For example, group sizes 3 and 5 give [0, 1, 4].
        lutGroups?.forEachIndexed { index, _ ->
            if (index == 0) {
                totalList.value.add(1, 1)
            } else {
                totalSize += lutGroups!![index - 1].size()
                totalList.value.add(index + 1, (totalSize + 0 + 1))
            }
        }
        // Only the first value of selectLutFilter seeds this. Later selections update it through
        // the item clicks below, not through this line.
        val selectId = remember { mutableStateOf(selectLutFilter?.id ?: 0) }
        val isShowProgress = remember { mutableStateOf(true) }
        val keepState = remember { mutableStateOf(false) }

        selectLutFilter?.let {
            FilterProgressView(selectId, it, keepState, isShowProgress)
        }
        val pagerState = rememberPagerState()
        // Re-runs only when the selected filter changes. It moves the pager to that filter's group
        // and sets tempClickPage, which in turn scrolls the filter row to that group's first item.
        LaunchedEffect(selectLutFilter) {
            lutGroups?.forEachIndexed { index, lutFilterGroup ->
                val filter = selectLutFilter
                if (filter != null && lutFilterGroup.id == filter.groupId) {
                    pagerState.scrollToPage(index)
                    tempClickPage.value = index
                }
            }
        }

        val state = rememberLazyListState()
        // Scroll the filter row to the start of the clicked group.
        remember(tempClickPage.value) {
            // For the leading tab, tempClickPage is -1, so nextIndex is 0 and the row scrolls back
            // to the spacer. The size check skips the scroll when groups have not loaded yet.
            composableScope.launch {
                val nextIndex = tempClickPage.value + 1
                if (totalList.value.size > nextIndex) {
                    state.animateScrollToItem(totalList.value[nextIndex])
                }
            }
            mutableStateOf(tempClickPage.value)
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (!camFinderTransState) Color.Transparent else Color(0x99000000)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(FilterTabRowHeight)
            ) {
                // The leading tab is highlighted only when it was chosen (-1) and the user has not
                // scrolled the row into a group. Scrolling sets scrollState, which hands the
                // highlight back to the group tabs.
                val tintColor = if (tempClickPage.value == -1 && !scrollState.value) {
                    if (camFinderTransState)
                        Color(0xFFFEFEFE)
                    else
                        Color(0xFFFE52AA)
                } else {
                    Color(if (camFinderTransState) 0x80FFFFFF else 0xFF191919)
                }
                ConstraintLayout {
                    val (tabRef, indicatorRef) = createRefs()
                    Tab(
                        selected = false,
                        onClick = {
                            tempClickPage.value = -1
                            scrollState.value = false
                        },
                        modifier = Modifier
                            .width(54.dp)
                            .constrainAs(tabRef) {
                                top.linkTo(parent.top)
                                start.linkTo(parent.start)
                            },
                        text = {
                            Icon(
                                painter = painterResource(id = R.drawable.core_lut_fliter_default),
                                contentDescription = null,
                                tint = tintColor
                            )
                        }
                    )
                    // The indicator under the leading tab follows the same condition as its tint,
                    // so exactly one of this indicator and the tab row indicator is drawn.
                    if (tempClickPage.value == -1 && !scrollState.value) {
                        val indicatorColor = when (camFinderTransState) {
                            true -> Color(0xFFFEFEFE)
                            false -> Color(0xFFFE52AA)
                        }
                        Column(
                            modifier = Modifier
                                .width(54.dp)
                                .constrainAs(indicatorRef) {
                                    bottom.linkTo(parent.bottom)
                                    start.linkTo(parent.start)
                                },
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Divider(
                                modifier = Modifier
                                    .width(TabIndicatorWidth)
                                    .padding(bottom = 5.dp),
                                color = indicatorColor,
                                thickness = 2.dp
                            )
                        }
                    }
                }
                val context = LocalContext.current
                // The tab row indicator is suppressed while the leading tab is active. Its
                // position comes from the pager state, not from selectedTabIndex alone.
                ScrollableTabRow(
                    selectedTabIndex = pagerState.currentPage,
                    backgroundColor = Color(0x00FFFFFF),
                    contentColor = if (camFinderTransState) Color(0xFFFEFEFE) else Color(0xFFFE52AA),
                    edgePadding = 0.dp,
                    indicator = { tabPositions ->
                        if (tabPositions.isNotEmpty() && (tempClickPage.value != -1 || scrollState.value)) {
                            TabRowDefaults.Indicator(
                                Modifier.pagerTabIndicatorOffset(pagerState, tabPositions)
                            )
                        }
                    },
                ) {
                    lutGroups?.forEachIndexed { index, lutFilterGroup ->
                        val tabColor = if (pagerState.currentPage == index &&
                            (tempClickPage.value != -1 || scrollState.value)
                        ) {
                            Color(if (camFinderTransState) 0xFFFEFEFE else 0xFFFE52AA)
                        } else {
                            Color(if (camFinderTransState) 0x80FFFFFF else 0xFF191919)
                        }
                        // Falls back to the untranslated title when no translator instance is
                        // returned or it returns null.
                        val title = TitleTranslator.getInstance(context)?.translate(lutFilterGroup.titleDefault)
                        Tab(
                            selected = false,
                            onClick = {
                                composableScope.launch {
                                    tempClickPage.value = index
                                    pagerState.scrollToPage(index)
                                    // getOrNull guards a click that arrives before the offsets for
                                    // this group exist.
                                    totalList.value.getOrNull(index + 1)?.let {
                                        state.animateScrollToItem(it)
                                    }
                                }
                            },
                            modifier = Modifier.wrapContentWidth(),
                            text = {
                                Text(
                                    text = title ?: lutFilterGroup.titleDefault,
                                    color = tabColor,
                                    maxLines = 1,
                                    fontSize = 12.sp
                                )
                            }
                        )
                    }
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = FilterListTopPadding, bottom = FilterListBottomPadding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Hidden pager that only holds the current group page.
                HorizontalPager(
                    count = lutGroups?.size ?: 0,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(0.01.dp)
                        .background(Color(0x00FFFFFF)),
                    state = pagerState
                ) { }
                // Follow the filter row: select the group whose items are in view.
                remember(state.firstVisibleItemIndex) {
                    // The pager only follows the row when the first visible item is exactly a
                    // group start. indexOf(...) - 1 turns the offset back into a group index: with
                    // [0, 1, 4], item 4 selects group 1. Item 0 is the spacer, so it reactivates
                    // the leading tab.
                    if (totalList.value.contains(state.firstVisibleItemIndex)) {
                        if (state.firstVisibleItemIndex == 0) {
                            tempClickPage.value = -1
                            scrollState.value = false
                            Unit
                        } else {
                            scrollState.value = true
                            composableScope.launch {
                                pagerState.scrollToPage(
                                    totalList.value.indexOf(state.firstVisibleItemIndex) - 1
                                )
                            }
                        }
                    } else if (state.firstVisibleItemIndex > totalList.value[totalList.value.lastIndex]) {
                        // Any item past the last group start belongs to the last group. With [0,
                        // 1, 4], item 6 selects page 2 - 1 = 1. Items inside an earlier group,
                        // such as item 2, leave the selection unchanged.
                        scrollState.value = true
                        composableScope.launch {
                            pagerState.scrollToPage(totalList.value.lastIndex - 1)
                        }
                    } else {
                        Unit
                    }
                }
                LazyRow(state = state) {
                    // The one-item spacer is why every group offset in totalList is shifted by 1.
                    items(1) {
                        Spacer(modifier = Modifier.width(16.dp))
                    }
                    // Only groups that have a colour in selectColors are emitted, which means at
                    // most 10. totalList still counts the size of every group.
                    lutGroups?.forEachIndexed { index, _ ->
                        if (index + 1 <= selectColors.size) {
                            val lutFilterGroup = lutGroups?.get(index)
                            if (lutFilterGroup != null) {
                                items(lutFilterGroup.size()) { itemIndex ->
                                    val lutFilter = lutFilterGroup.get(itemIndex)
                                    // Each filter item takes the colour of its group's index in
                                    // selectColors.
                                    Box(
                                        modifier = Modifier
                                            .size(54.dp)
                                            .background(Color(selectColors[index]))
                                            .clickable {
                                                // A click only updates the progress view's state
                                                // holders. selectLutFilter is not written here.
                                                selectId.value = lutFilter.id
                                                isShowProgress.value = true
                                                keepState.value = true
                                            }
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // The disabled clickable sits around the down button so that clicking this row never
            // runs a handler of its own. Only the IconButton reacts.
            Row(
                modifier = Modifier
                    .clickable(enabled = false, onClick = {})
                    .fillMaxWidth()
                    .wrapContentHeight()
            ) {
                // Returns the bottom area to BottomState.Main. The panel itself keeps no state
                // that would need resetting.
                IconButton(
                    onClick = { onBottomStateChanged(BottomState.Main) },
                    modifier = Modifier
                        .size(FilterDownButtonSize)
                        .padding(start = 20.dp)
                ) {
                    // The tint animates between the two colours whenever camFinderTransState
                    // flips, instead of switching at once.
                    val tint by animateColorAsState(
                        Color(if (camFinderTransState) 0xFFFEFEFE else 0xFF191919)
                    )
                    Icon(
                        painter = painterResource(id = R.drawable.ic_filter_down),
                        contentDescription = "Filter Down",
                        tint = tint
                    )
                }
            }
        }
    }
}
