package com.fenvaro.camera.ui

import android.annotation.SuppressLint
import android.util.SparseIntArray
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.util.forEach
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenvaro.camera.core.R
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.adorn.viewmodel.AdornViewModel
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState

@OptIn(ExperimentalPagerApi::class)
@Composable
@SuppressLint("UseSparseArrays")
fun AdornGroupTabPanel() {
    val uiViewModel = viewModel<CameraUiViewModel>()
    val filterSelection = rememberUpdatedState(
        uiViewModel.selectedAdorn.observeAsState(AdornSelection(null, 0)).value
    )
    val camFinderShow = uiViewModel.camFinderTrans.observeAsState(false)

    val adornViewModel = viewModel<AdornViewModel>()
    val adornGroup =
        adornViewModel.defaultAdornGroups.observeAsState()

    // Nothing is drawn until the default groups have loaded.
    if (adornGroup.value == null) return
    val showHotAdorn =
        adornViewModel.hasHotAdornLiveData().observeAsState(false)
    // The whole panel stays hidden while the hot-adorn flag is false.
    if (!showHotAdorn.value) {
        return
    }
    Column(Modifier.fillMaxWidth()) {
        val typeData = SparseIntArray()
        typeData.put(0, 0);
        if (showHotAdorn.value) {
            typeData.put(1, 1);
        }
        // Offset from a group's list index to its page key. It is 2 when the hot tab takes page 1,
        // which gives group 0 page 2.
        var defaultItem = 1
        if (showHotAdorn.value) {
            defaultItem = 2
        }
        if (adornGroup.value != null && adornGroup.value!!.isNotEmpty()) {
            adornGroup.value!!.forEachIndexed { index, adorn ->
                typeData.put(index + defaultItem, index + defaultItem);
            }
        }

        // Starts on page 1, the hot tab, before any selection is applied.
        val pagerState = rememberPagerState(1)
        if (pagerState.pageCount > 0) {
            // Re-runs when the selection or the page count changes. An index of -1, or one past
            // the last page, leaves the pager where it is. Matching the current page skips the
            // scroll.
            LaunchedEffect(filterSelection.value, pagerState.pageCount) {
                val targetIndex = filterSelection.value.index
                if (targetIndex != -1 && targetIndex < pagerState.pageCount && pagerState.currentPage != targetIndex) {
                    pagerState.scrollToPage(targetIndex)
                }
            }
        }

        // Uses a translucent backdrop while the finder transition is active, and an opaque grey
        // otherwise.
        val tint = if (camFinderShow.value) Color(0x99000000) else Color(0xFF4D4D4D)
        // Pages are keyed 0 (load), 1 (hot), then one per group at index + 2. With 3 groups the
        // keys run 0..4, a size of 5, so nothing below the pager row is drawn until there are at
        // least 4 groups.
        if (typeData.size() < 6) return@Column
        // Recomputed on every selection change. A value of 0 means no adorn is chosen, which
        // disables the remove button.
        val resetSelectedId = remember(filterSelection.value) {
            mutableStateOf(filterSelection.value.adorn?.id ?: 0L)
        }

        val showResetAdorn = remember { mutableStateOf(false) }
        Row(
            Modifier
                .fillMaxWidth()
                .height(46.dp)
                .background(tint)
        ) {
            if (pagerState.pageCount > 0) {
                val enable = resetSelectedId.value != 0L
                // The current page index is kept in the cleared selection, so the effect above
                // does not scroll the pager away.
                IconButton(onClick = {
                    resetSelectedId.value = 0L
                    uiViewModel.viewEvent.value?.handle(ViewEvent.OnSelectedAdorn(null))
                    uiViewModel.updateSelectedAdorn(AdornSelection(null, pagerState.currentPage))
                }, modifier = Modifier.width(52.dp), enabled = enable) {
                    Icon(
                        painter = painterResource(R.drawable.ic_remove_adorn),
                        "Remove adorn.",
                        tint = if (enable) Color(0xFFFEFEFE) else Color(
                            0x80FFFFFF
                        )
                    )
                }
                Divider(
                    color = Color(255, 255, 255, 51),
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(1.dp)
                        .padding(top = 10.dp, bottom = 10.dp)
                )
                val coroutineScope = rememberCoroutineScope()
                CenterSelectableTabRow(
                    selectedTabIndex = pagerState.currentPage,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp),
                    backgroundColor = Color.Transparent,
                    contentColor = Color(0xFFFEFEFE),
                    edgePadding = 0.dp,
                    indicator = { tabPositions ->
                        if (tabPositions.isNotEmpty()) {
                            TabIndicatorDefaults.CustomSliderHolder(
                                Modifier.pagerTabIndicatorOffset(
                                    pagerState,
                                    tabPositions
                                )
                            )
                        }
                    },
                    tabs = {
                        if (typeData.size() != 0) {
                            // Keys run 0..size-1 with no gaps, so each key also serves as the
                            // pager page index the tab selects.
                            typeData.forEach { key, value ->
                                SelectableTab(
                                    selected = pagerState.currentPage == key,
                                    onClick = PagerScrollAction(
                                        pagerState,
                                        key,
                                        showResetAdorn,
                                        coroutineScope,
                                        uiViewModel,
                                        filterSelection
                                    )
                                    , modifier = Modifier.wrapContentWidth(),
                                    content = AdornGroupTabLabel(
                                        key, showHotAdorn, defaultItem,
                                        if (pagerState.currentPage == key) Color(0xFFFEFEFE) else Color(
                                            0x80FFFFFF
                                        )
                                        , pagerState, adornGroup
                                    )
                                )
                                // Set only after the last tab has been emitted. Page content stays
                                // empty until this flag is true.
                                if (typeData.size() - 1 == key) {
                                    showResetAdorn.value = true
                                }
                            }
                        }
                    }
                )
            }
        }

        HorizontalPager(
            count = typeData.size(),
            Modifier
                .height(240.dp)
                .fillMaxWidth()
                .background(tint), state = pagerState
        ) { page ->
            if (showResetAdorn.value && pagerState.pageCount > page) {
                // Page 1 shows hot adorns when that tab exists. Later pages get defaultItem so
                // they can map the page back to a group index.
                when (page) {
                    0 -> loadAdornLazy(resetSelectedId,page)
                    1 -> {
                        if (showHotAdorn.value) {
                            hotAdornLazy(resetSelectedId,page)
                        } else {
                            defaultAdornLazy(resetSelectedId,page,defaultItem)
                        }

                    }
                    else -> {
                        defaultAdornLazy(resetSelectedId,page,defaultItem)
                    }
                }
            }
        }
    }
}
