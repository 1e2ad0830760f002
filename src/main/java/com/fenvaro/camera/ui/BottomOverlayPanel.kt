/*
 * Compose panels for a camera screen's bottom overlay: an adorn picker made of a tab row over a
 * pager of five-column grids, a grid for choosing local adorns to delete, a beauty-options panel,
 * and a LUT filter panel with an intensity slider. Each panel gets its view models from
 * viewModel() and reads their LiveData through observeAsState. Taps write back through
 * CameraUiViewModel update methods and forward ViewEvents to whatever handler is currently held in
 * uiViewModel.viewEvent. The tab panels create MutableState holders (selectId, tempClickPage,
 * scrollState, keepState, isShowProgress) and pass them down, so item composables and their parent
 * read and write the same selection state. The camFinderTrans flag switches most backgrounds and
 * tints between two schemes.
 */
package com.fenvaro.camera.ui

import android.util.SparseArray
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenvaro.camera.adorn.viewmodel.AdornViewModel
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.fa.data.Adorn
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.fenvaro.camera.fa.ui.theme.shapes
import java.util.ArrayList
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.Dimension
import com.fenvaro.camera.core.R
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.ui.viewevent.ViewEventHandler
import com.fenvaro.photos.selrolia.LutFilter
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import android.annotation.SuppressLint
import android.util.SparseIntArray
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.core.util.forEach
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.Visibility
import coil.compose.rememberAsyncImagePainter
import com.fenvaro.camera.adorn.viewmodel.BeautyParamsViewModel
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.geometry.Offset
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.text.style.TextOverflow
import android.view.MotionEvent
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.input.pointer.pointerInteropFilter
import com.fenvaro.camera.ui.viewevent.ViewEvent.OnSelectedFilter
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.TabRowDefaults
import androidx.compose.ui.platform.LocalContext
import com.fenvaro.photos.selrolia.LutViewModel
import com.google.accompanist.pager.pagerTabIndicatorOffset
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.text.font.FontFamily
import coil.compose.SubcomposeAsyncImage
import translation.TitleTranslator


/**
 * Width of each button in the delete grid; AdornItem sets its own 65.dp width directly and does
 * not read this value.
 */
private val adornItemWidth = 65.dp
/**
 * The top and bottom spacers of the beauty panel take the same background as the options row, so
 * the three read as one band.
 */
private val BeautyPanelTopSpacerHeight = 12.dp
private val BeautyPanelBottomSpacerHeight = 12.dp
private val BeautyPanelItemHeight = 64.dp
/**
 * panelPadding (counted twice) and the next four heights add up to the reserved height
 * FilterProgressView subtracts from the bottom offset: 8*2 + 40 + 104 + 40 + 48 = 248.dp.
 */
private val panelPadding = 8.dp
private val panelHeaderHeight = 40.dp
private val filterListHeight = 104.dp
private val filterTabHeight = 40.dp
private val panelFooterHeight = 48.dp
/**
 * Used both as the height of the slider row and as the threshold above which FilterProgressView
 * stops lifting the slider and switches to its dark colour scheme.
 */
private val progressBarHeight = 48.dp
private val FilterTabRowHeight = 40.dp
private val TabIndicatorWidth = 16.dp
private val FilterListTopPadding = 8.dp
private val FilterListBottomPadding = 8.dp
private val FilterDownButtonSize = 48.dp

/** The panels' label font: the platform's sans-serif family. */
val MISANS: FontFamily = FontFamily.SansSerif

/** A box that runs onClick when tapped. */
@Composable
fun ClickableBox(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // The click handler is appended after the caller's modifiers, so the tappable area is whatever
    // size and padding the caller gave the box.
    Box(modifier.clickable(onClick = onClick), content = content)
}

/** An image loaded from url, with loadStart shown while it loads or when it fails. */
@Composable
fun GlideImageView(
    modifier: Modifier = Modifier,
    url: String?,
    loadStart: @Composable () -> Unit
) {
    // The same loadStart content fills both the loading and the error slot, so a failed load keeps
    // showing the placeholder instead of an empty box.
    SubcomposeAsyncImage(
        model = url,
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Crop,
        loading = { loadStart() },
        error = { loadStart() }
    )
}

// Five-column grid of hot adorns; shows nothing while the list is empty.
@Composable
fun HotAdornLazy(selectId: MutableState<Long>, pageIndex: Int) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so these objects
    // are shared with the other panels in this file.
    val uiViewModel: CameraUiViewModel = viewModel()
    val adornViewModel: AdornViewModel = viewModel()
    // getHotAdorn can return null; the safe calls then leave hotAdornGroup null, and nothing is
    // drawn.
    val hotAdorn = adornViewModel.getHotAdorn()
    val hotAdornGroup = hotAdorn?.observeAsState()?.value
    // The remember is keyed by the observed list, so a new emission replaces the held state
    // instead of keeping the first list.
    val basicModeMarks = remember(hotAdornGroup) {
        mutableStateOf(hotAdornGroup)
    }
    // Rebuilt on every recomposition with keys 0..n-1 taken from the list positions, so valueAt(i)
    // walks the adorns in list order.
    val list = SparseArray<Adorn>()
    list.clear()
    basicModeMarks.value?.forEachIndexed { index: Int, adorn: Adorn ->
        list.put(index, adorn)
    }
    // With no hot adorns this composable emits nothing at all, unlike LoadAdornLazy, which falls
    // back to an empty-state view.
    if (list.size() != 0) {
        // The 65.dp bottom content padding lets the last row scroll clear of whatever the caller
        // places over the bottom of the pager.
        LazyVerticalGrid(GridCells.Fixed(5), Modifier.fillMaxWidth()
            , contentPadding = PaddingValues(bottom = 65.dp)) {
            val length = list.size()
            for (i in 0 until length) {
                list.keyAt(i)
                val adorns = list.valueAt(i)
                // Each adorn becomes its own grid cell, and pageIndex is passed down so a
                // selection records which page it came from.
                item() {
                    HotAdornItemContent(adorns, selectId, uiViewModel, pageIndex)
                }
            }
        }
    }
}

// Grid of downloaded adorns led by a fixed entry item; falls back to an empty-state view.
@Composable
fun LoadAdornLazy(selectId: MutableState<Long>, pageIndex: Int) {
    // If getDownLoadAdorn returns null, loadAdorn is null, the list stays empty and the
    // empty-state view is shown.
    val adornViewModel: AdornViewModel = viewModel()
    val loadAdorn = adornViewModel.getDownLoadAdorn()?.observeAsState()
    val uiViewModel: CameraUiViewModel = viewModel()
    val list = SparseArray<Adorn>()
    loadAdorn?.let {
        list.clear()
        loadAdorn.value?.forEachIndexed { index: Int, adorn: Adorn ->
            list.put(index, adorn)
        }
    }
    // The list is also empty while the LiveData has no value yet, because observeAsState without
    // an initial value starts at null; that case too shows NoLocalDownAdornToShowView.
    if (list.size() != 0) {
        LazyVerticalGrid(GridCells.Fixed(5), Modifier.fillMaxWidth()
            , contentPadding = PaddingValues(bottom = 65.dp)) {
            // The entry item is always the first cell whenever the grid is shown, so the
            // downloaded adorns start at cell 1. With 7 downloads the grid has 8 cells.
            item() {
                LoadAdornItemContent(uiViewModel)
            }
            val length = list.size()
            for (i in 0 until length) {
                list.keyAt(i)
                val adorns = list.valueAt(i)
                item() {
                    LoadAdornItemWithId(adorns, selectId, uiViewModel, pageIndex)
                }
            }
        }
    } else {
        NoLocalDownAdornToShowView()
    }
}

/**
 * Confirmation dialog for deleting local adorns. Confirm calls onDeleteAdornClicked and then
 * onDismissListener, so the dialog closes only after the delete callback returns. Cancel and a tap
 * outside only call onDismissListener.
 */
@Composable
fun LocalAdornDeleteDialog(
    onDeleteAdornClicked: () -> Unit = {},
    onDismissListener: () -> Unit = {}
) {
    // Forces left-to-right layout so the confirm and dismiss buttons keep the same positions under
    // right-to-left locales.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        AlertDialog(
            onDismissRequest = {
                onDismissListener()
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        onDeleteAdornClicked()
                        onDismissListener()
                    },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = Color.Red
                    )
                ) {
                    // Uses the platform's own ok, cancel and alert-title strings, so the dialog
                    // needs no app resources; the text slot is left empty.
                    Text(
                        text = stringResource(id = android.R.string.ok), style = TextStyle(
                            fontWeight = FontWeight.Normal,
                            fontSize = 18.sp
                        )
                    )
                }
            },
            modifier = Modifier.wrapContentSize().background(Color(0x0FFFFFFF)),
            dismissButton = {
                TextButton(
                    onClick = {
                        onDismissListener()
                    },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = Color.Blue
                    )
                ) {
                    Text(
                        text = stringResource(id = android.R.string.cancel), style = TextStyle(
                            fontWeight = FontWeight.Normal,
                            fontSize = 18.sp
                        )
                    )
                }
            },
            title = {
                Text(text = stringResource(id = android.R.string.dialog_alert_title))
            },
            text = {
            },
            shape = shapes.medium,
            backgroundColor = Color.White
        )
    }

}

/**
 * Toggles one adorn in the caller-owned selectedAdornGroup list, which it changes in place, and
 * then publishes the whole list with the new selected flag to CameraUiViewModel.
 */
@Composable
fun LocalAdornDeleteItem(
    item: Adorn,
    uiViewModel: CameraUiViewModel,
    selectedAdornGroup: ArrayList<Adorn>
) {
    // Read from a plain ArrayList during composition, which Compose does not track. The frame
    // changes only when something else recomposes this item, such as the observed selection state
    // in LocalAdornDeleteView.
    val isSelected = selectedAdornGroup.contains(item)
    IconButton(
        onClick = {
            if (selectedAdornGroup.contains(item)) {
                selectedAdornGroup.remove(item)
            } else {
                // The contains check above keeps each adorn in the list at most once, so repeated
                // taps alternate between adding and removing it.
                selectedAdornGroup.add(item)
            }
            uiViewModel.updateSelectedDeleteLocalAdorns(AdornSelectionState(selectedAdornGroup, !isSelected))
        },
        modifier = Modifier.width(adornItemWidth)
    ) {
        // Selection frame drawn behind the item
        if (isSelected){
            // The empty 50.dp Row exists only to draw the 2.dp rounded border that marks the item
            // as selected.
            Row(
                modifier = Modifier.size(50.dp).border(2.dp, Color(0xFFFF4995), RoundedCornerShape(5.dp)),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ){

            }
        }
        ConstraintLayout {
            // The label is whatever Adorn.toString returns.
            Text(text = item.toString())
        }
    }
}

// Grid of the locally downloaded adorns, shown so they can be picked for deletion.
@Composable
fun LocalAdornDeleteView(
    uiViewModel: CameraUiViewModel,
    selectedAdornGroup: ArrayList<Adorn>,
    bottomHeight: Dp,
){
    val viewModel : AdornViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    // The elvis return leaves the whole view blank, with no grid, when getDownLoadAdorn returns
    // null.
    val localDownAdorn = viewModel.getDownLoadAdorn()?.observeAsState()?:return

    // Until the LiveData emits, the selection is an empty list with needUpdate false. Reading the
    // delegated state subscribes this composable, so each published selection recomposes the grid.
    val adornSelectState by uiViewModel.selectedDeleteLocalAdorns.observeAsState(
        AdornSelectionState(
            adorns = arrayListOf(),
            needUpdate = false
        )
    )
    adornSelectState.adorns

    // The bottom padding of bottomHeight keeps the last row above the caller's bottom controls.
    LazyVerticalGrid(
        columns = GridCells.Fixed(5),
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = bottomHeight)
    ) {
        // A null or empty download list gives a grid with no cells rather than an empty-state
        // message.
        if (!localDownAdorn.value.isNullOrEmpty()){
            localDownAdorn.value!!.forEach {
                item {
                    LocalAdornDeleteItem(it,uiViewModel,selectedAdornGroup)
                }
            }
        }
    }
}

// One LUT filter entry: preview, selection overlay of a downloaded filter and its title.
@Composable
fun LutFilterItem(
    item: LutFilter,
    uiViewModel: CameraUiViewModel,
    selectId: MutableState<Int>,
    scrollState: MutableState<Boolean>,
    isShowProgress: MutableState<Boolean>,
    colorValue: Long,
    keepState: MutableState<Boolean>
) {
    // colorValue is an ARGB long chosen per group from FilterTabPanel's palette. It tints both the
    // selection overlay and the title strip.
    val color = Color(colorValue)
    // Compared against the selectId shared by all filter items. 0 is the "no filter" value that
    // NoLutFilterItem writes and FilterProgressView checks.
    val isSelected =
        selectId.value == item.id
    val cornerSize = CameraDimens.filterCornerSize
    Column(
        modifier = Modifier
            .wrapContentSize()
            .padding(start = 3.dp, end = 3.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ClickableBox(
            {
                // On the first tap of an unselected filter the order matters: the slider is reset
                // to the group default, the view event handler gets the filter, the view model
                // records the click and the filter, and then the shared selection and the slider
                // visibility are updated.
                if (!isSelected) {
                    // Setting scrollState marks the selection as made from the row, which
                    // FilterTabPanel reads to show the group tab indicator instead of the leading
                    // tab's indicator.
                    scrollState.value = true
                    uiViewModel.updateLutFilterSlide(item.groupDefaultValue)
                    (uiViewModel.viewEvent.value as ViewEventHandler?)?.handle(
                        ViewEvent.OnSelectedFilter(
                            item
                        )
                    )
                    uiViewModel.updateClickSelectFilter(true)
                    uiViewModel.updateLutFilter(item)
                    selectId.value = item.id
                    isShowProgress.value = true
                } else {
                    // A second tap on the selected filter only toggles the slider panel; it does
                    // not reselect or reset the value.
                    isShowProgress.value = isShowProgress.value.not()
                }
            },
            Modifier.wrapContentSize()
        ) {
            // The preview box is fixed at 84.dp high and spans the item width; its top corners are
            // clipped to match the overlay and the title strip.
            ConstraintLayout {
                val image = createRef()
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(
                            RoundedCornerShape(
                                topStart = cornerSize,
                                topEnd = cornerSize,
                                bottomStart = 0.dp,
                                bottomEnd = 0.dp
                            )
                        ).constrainAs(image) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        height = Dimension.value(84.dp)
                    },
                    contentAlignment = Alignment.Center) {
                    // The placeholder is drawn only for filters that are not yet downloaded, so a
                    // downloaded filter shows nothing while its icon loads or if loading fails.
                    GlideImageView(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(
                                RoundedCornerShape(
                                    topStart = cornerSize,
                                    topEnd = cornerSize,
                                    bottomStart = 0.dp,
                                    bottomEnd = 0.dp
                                )
                            ),
                        url = item.iconPath,
                        loadStart = {
                            if (item.isDownloaded().not()) Image(
                                painter = painterResource(id = R.drawable.ic_fa_filter_placeholder),
                                contentScale = ContentScale.Crop,
                                contentDescription = ""
                            )
                        })
                }
            }
            // A selected, downloaded filter restores its slider value and shows the overlay icon.
            if (isSelected && item.isDownloaded() && keepState.value.not()) {
                // These view-model updates run during composition, so they repeat on every
                // recomposition while the condition holds. keepState is true while the compare
                // button in FilterProgressView is held, which pauses them. When no slide value is
                // stored yet, 0.8f is used.
                uiViewModel
                    .updateRecoverFilterSlide((uiViewModel.lutFilterSlide.value ?: 0.8f))
                uiViewModel.updateLutFilter(item)
                // The overlay matches CameraDimens.filterItemSize and covers the preview with the
                // group colour at 0.7 alpha, with the mix icon centred.
                Row(
                    modifier = Modifier
                        .clip(
                            RoundedCornerShape(
                                topStart = cornerSize,
                                topEnd = cornerSize,
                                bottomStart = 0.dp,
                                bottomEnd = 0.dp
                            )
                        )
                        .size(CameraDimens.filterItemSize)
                        .background(
                            color = color.copy(alpha = 0.7f)
                        ),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_fa_lut_mix),
                        contentDescription = item.name,
                        modifier = Modifier.wrapContentSize()
                    )
                }
            }
        }
        // The title strip has the same width as the preview and rounds only its bottom corners, so
        // preview and title read as one card.
        Text(
            text = item.titleDefault,
            modifier = Modifier
                .clip(
                    RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = 0.dp,
                        bottomStart = cornerSize,
                        bottomEnd = cornerSize
                    )
                )
                .width(CameraDimens.filterItemSize)
                .background(color = color),
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = TextStyle(color = Color(0xFFFEFEFE))
        )
    }
}

/**
 * Empty-state row that LoadAdornLazy shows when there are no downloaded adorns or the list has not
 * loaded.
 */
@Composable
fun NoLocalDownAdornToShowView() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(bottom = 50.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.label_mine_adorn_empty),
            modifier = Modifier
                .fillMaxWidth(),
            color = Color.White,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
}

/**
 * The "none" entry of the filter row. Its click resets the shared state to the values
 * FilterTabPanel treats as no filter selected and the leading tab active.
 */
@Composable
fun NoLutFilterItem(
    selectId: MutableState<Int>,
    tempClickPage: MutableState<Int>,
    scrollState: MutableState<Boolean>
) {
    val uiViewModel: CameraUiViewModel = viewModel()

    val cornerSize = CameraDimens.filterCornerSize
    val color = Color(0xFFB0A391)
    Column(
        modifier = Modifier
            .wrapContentWidth()
            .padding(start = 6.5f.dp, end = 3.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // selectId 0 is the value LutFilterItem and FilterProgressView treat as no selection.
        // tempClickPage -1 with scrollState false is the pair FilterTabPanel reads as the leading
        // tab being current. The null filter event clears the applied effect.
        ClickableBox(
            onClick = {
                // Clear the current LUT filter selection
                selectId.value = 0
                tempClickPage.value = -1
                scrollState.value = false
                uiViewModel.viewEvent.value
                    ?.handle(ViewEvent.OnSelectedFilter(null))
                uiViewModel.updateLutFilter(null)
            },
            modifier = Modifier
                .wrapContentWidth()
        ) {
            // The image takes only the top corners and the label only the bottom ones, both
            // CameraDimens.filterItemSize wide, so the two read as one rounded card.
            Image(
                painter = painterResource(R.drawable.ic_filter_none),
                contentDescription = "None",
                modifier = Modifier
                    .clip(
                        RoundedCornerShape(
                            topStart = cornerSize, topEnd = cornerSize
                        )
                    )
                    .size(CameraDimens.filterItemSize)
            )
            // The entry shows as selected whenever selectId is 0, which includes the start, before
            // any filter has been picked.
            if (selectId.value == 0) {
                Row(
                    modifier = Modifier
                        .clip(
                            RoundedCornerShape(
                                topStart = cornerSize, topEnd = cornerSize
                            )
                        )
                        .size(CameraDimens.filterItemSize)
                        .background(color = color.copy(alpha = 0.5f)),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_filter_selected),
                        contentDescription = "test",
                        modifier = Modifier
                            .wrapContentWidth()
                    )
                }
            }
        }

        Text(
            text = stringResource(R.string.label_adorn_use_none),
            modifier = Modifier
                .clip(RoundedCornerShape(bottomStart = cornerSize, bottomEnd = cornerSize))
                .width(CameraDimens.filterItemSize)
                .background(color = color),
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = TextStyle(color = Color(0xFFFEFEFE))
        )
    }
}

/**
 * Adorn picker: a remove button and a tab row over a horizontal pager. The pager has a downloaded
 * page, an optional hot page and one page per adorn group, and it follows the page stored with the
 * current adorn selection.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
@SuppressLint("UseSparseArrays")
fun AdornGroupTabPanel() {
    val uiViewModel = viewModel<CameraUiViewModel>()
    // The observed selection starts as AdornSelection(null, 0) until the LiveData emits, so the
    // reset button starts disabled.
    val filterSelection = rememberUpdatedState(
        uiViewModel.selectedAdorn.observeAsState(AdornSelection(null, 0)).value
    )
    val camFinderShow = uiViewModel.camFinderTrans.observeAsState(false)

    val adornViewModel = viewModel<AdornViewModel>()
    val adornGroup =
        adornViewModel.getDefaultAdornGroups().observeAsState()

    // Returns before drawing anything until the default groups have loaded. An empty list still
    // passes this check and gives only the fixed pages.
    if (adornGroup.value == null) return
    // hasHotAdorn() builds a new LiveData on each call, so it is asked once per view model.
    val showHotAdorn =
        remember(adornViewModel) { adornViewModel.hasHotAdorn() }.observeAsState(false)
    Column(Modifier.fillMaxWidth()) {
        // Each key maps to itself and the keys are contiguous from 0, so the map size is the page
        // count. The map is rebuilt on every recomposition.
        val typeData = SparseIntArray()
        typeData.put(0, 0);
        if (showHotAdorn.value) {
            typeData.put(1, 1);
        }
        // defaultItem is the number of pages in front of the first group: 1 without hot adorns, 2
        // with them. Without hot adorns, 3 groups give keys 0..3, and group i sits on page i + 1.
        var defaultItem = 1
        if (showHotAdorn.value) {
            defaultItem = 2
        }
        if (adornGroup.value != null && adornGroup.value!!.isNotEmpty()) {
            adornGroup.value!!.forEachIndexed { index, adorn ->
                typeData.put(index + defaultItem, index + defaultItem);
            }
        }

        // The pager starts on page 1, which is the hot page or, without hot adorns, the first
        // group.
        val pagerState = rememberPagerState(1)
        if (pagerState.pageCount > 0) {
            // Restarts whenever the selection or the page count changes. It scrolls to the page
            // stored in the selection and skips -1, out-of-range pages and the page already shown.
            // For example, a stored page 4 is ignored when only pages 0..3 exist.
            LaunchedEffect(filterSelection.value, pagerState.pageCount) {
                val targetIndex = filterSelection.value.index
                if (targetIndex != -1 && targetIndex < pagerState.pageCount && pagerState.currentPage != targetIndex) {
                    pagerState.scrollToPage(targetIndex)
                }
            }
        }

        val tint = if (camFinderShow.value) Color(0x99000000) else Color(0xFF4D4D4D)
        // Pages are keyed 0 (load), 1 (hot), then one per group at index + 2. With 3 groups the
        // keys run 0..4, a size of 5.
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
                // Clearing records the current page as the selection's page. The LaunchedEffect
                // then finds its target equal to currentPage, so removing an adorn does not move
                // the pager.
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
                // The coroutine scope is passed to PagerScrollAction so tab clicks can scroll the
                // pager outside composition.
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
                            // SparseIntArray.forEach visits keys in ascending order, so the tabs
                            // appear in page order 0, 1, 2, and so on.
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
                                    content = {
                                        AdornGroupTabLabel(
                                            key, showHotAdorn, defaultItem,
                                            if (pagerState.currentPage == key) Color(0xFFFEFEFE) else Color(
                                                0x80FFFFFF
                                            )
                                            , pagerState, adornGroup
                                        )
                                    }
                                )
                                // Because the keys are contiguous from 0, size - 1 is the last
                                // key. showResetAdorn is set during composition once the last tab
                                // is emitted, and the pager renders no page content until then.
                                if (typeData.size() - 1 == key) {
                                    showResetAdorn.value = true
                                }
                            }
                        }
                    }
                )
            }
        }

        // The page count is taken from typeData, the same map that drives the tabs, so there is
        // exactly one page per tab.
        HorizontalPager(
            count = typeData.size(),
            Modifier
                .height(240.dp)
                .fillMaxWidth()
                .background(tint), state = pagerState
        ) { page ->
            if (showResetAdorn.value && pagerState.pageCount > page) {
                // The page number picks the grid: 0 is downloaded adorns, 1 is hot adorns when
                // shown, and every other page is a group offset by defaultItem.
                when (page) {
                    0 -> LoadAdornLazy(resetSelectedId,page)
                    1 -> {
                        if (showHotAdorn.value) {
                            HotAdornLazy(resetSelectedId,page)
                        } else {
                            // Without hot adorns, page 1 holds the first group: DefaultAdornLazy
                            // computes 1 - defaultItem = 0.
                            DefaultAdornLazy(resetSelectedId,page,defaultItem)
                        }

                    }
                    else -> {
                        DefaultAdornLazy(resetSelectedId,page,defaultItem)
                    }
                }
            }
        }
    }
}

/**
 * One adorn cell. A tap forwards the adorn to the view event handler if one is set, stores it with
 * its page index and sets the shared selectId, which redraws the highlight frame.
 */
@Composable
fun AdornItem(
    item: Adorn,
    selectId: MutableState<Long>,
    uiViewModel: CameraUiViewModel,
    pageIndex: Int,
) {
    // selectId is shared by every grid in the pager, so an adorn is highlighted on whichever page
    // shows an item with that id.
    val isSelected = selectId.value == item.id
    IconButton(
        onClick = {
            val viewEventHandler = uiViewModel.viewEvent.value
            viewEventHandler?.let {
                viewEventHandler.handle(ViewEvent.OnSelectedAdorn(item))
            }
            uiViewModel.updateSelectedAdorn(AdornSelection(item = item, selectedPageIndex = pageIndex))
            selectId.value = item.id
        },
        modifier = Modifier.width(65.dp)
    ) {
        // Highlight frame for the selected adorn once it is downloaded
        if (isSelected && item.isDownloaded) {
            Row(
                modifier = Modifier
                    .size(47.dp)
                    .border(
                        2.dp,
                        Color(0xFFFF4995),
                        RoundedCornerShape(5.dp)
                    )
            ) {}
            // Called during composition, so updateAdorn repeats on every recomposition while the
            // adorn is selected and downloaded.
            uiViewModel.updateAdorn(item)
        }
        ConstraintLayout {
            val (image, icon, text) = createRefs()

            // A 41.dp ring drawn under the 45.dp thumbnail. Both are constrained to the centre
            // with 10.dp top and bottom margins.
            Image(
                painter = painterResource(id = R.drawable.line_circle),
                contentDescription = null,
                modifier = Modifier
                    .width(41.dp)
                    .height(41.dp)
                    .constrainAs(image) {
                        top.linkTo(parent.top, margin = 10.dp)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        bottom.linkTo(parent.bottom, margin = 10.dp)
                    }.clip(CircleShape)
            )


            // The download badge is laid out only for adorns that are not yet downloaded; Gone
            // removes it from the layout, not just from view.
            Image(
                painter = painterResource(id = R.drawable.ic_download),
                contentDescription = null,
                modifier = Modifier
                    .width(24.dp)
                    .height(23.dp)
                    .constrainAs(icon) {
                        top.linkTo(parent.top, margin = 22.dp)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        if (!item.isDownloaded) {
                            visibility = Visibility.Visible
                        } else {
                            visibility = Visibility.Gone
                        }
                    }
            )

            // A null icon url (no dirName yet) leaves the thumbnail empty over the ring.
            Image(
                painter = rememberAsyncImagePainter(
                    model = item.getIconUrl()
                ),
                contentDescription = "",
                modifier = Modifier
                    .constrainAs(text) {
                        top.linkTo(parent.top, margin = 10.dp)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        bottom.linkTo(parent.bottom, margin = 10.dp)
                        visibility = Visibility.Visible
                    }
                    .width(45.dp)
                    .height(45.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )

        }
    }
}

/**
 * Bottom bar of the beauty panel. The left button returns the overlay to BottomState.Main. The
 * right button sets showDialog so BeautyTabPanel opens the reset dialog, and it is disabled when
 * allBeautyState says every option is at its default.
 */
@Composable
fun BeautyBottomDownAndRecover(
    onBottomStateChanged: (BottomState) -> Unit,
    allBeautyState: Boolean,
    showDialog: MutableState<Boolean>,
    cameraFinderTranslateStates: Boolean,
) {
    // The bar background is translucent only while cameraFinderTranslateStates is true; otherwise
    // it is transparent.
    ConstraintLayout(
        modifier = Modifier
            .clickable(
                enabled = false,
                onClick = {}
            )
            .fillMaxWidth()
            .wrapContentHeight()
            .background(
                if (cameraFinderTranslateStates) {
                    Color(0x99000000)
                } else {
                    Color.Transparent
                }
            )
    )
    {
        val (downRef, recoverRef) = createRefs()
        IconButton(
            onClick = {
                onBottomStateChanged(BottomState.Main)
            },
            modifier = Modifier
                .size(CameraDimens.bottomButtonSize())
                .padding(start = 20.dp)
                .constrainAs(downRef) {
                    start.linkTo(parent.start)
                    centerVerticallyTo(parent)
                }
        ) {

            ConstraintLayout(
                modifier = Modifier
                    .fillMaxSize().wrapContentSize()
                    .padding(10.dp)
                    .clip(CircleShape)
            ) {

                val (image, icon, text) = createRefs()
                // The packed chain centres the image cap and the label circle as a pair. The right
                // cap is outside the chain and is attached to the label's end.
                createHorizontalChain(image, text, chainStyle = ChainStyle.Packed)

                // A 14.dp-wide left cap rounded only at its bottom-start corner, drawn in the same
                // fill as the label circle so the pieces join into one pill.
                Box(
                    modifier = Modifier
                        .background(color = if (cameraFinderTranslateStates) Color(0x33000000) else Color(0x99000000))
                        .border(
                            width = 0.dp,
                            color = if (cameraFinderTranslateStates) Color(0x33000000) else Color(0x99000000),
                            shape = RoundedCornerShape(bottomStart = 10.dp)
                        )
                        .clip(
                            RoundedCornerShape(bottomStart = 10.dp)
                        )
                        .padding(0.dp)
                        .constrainAs(image) {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            end.linkTo(text.start)
                            bottom.linkTo(parent.bottom)
                            horizontalChainWeight = 1f
                        }
                        .width(14.dp)
                        .height(30.dp),
                    contentAlignment = Alignment.Center)
                {}

                Box(
                    modifier = Modifier
                        .background(if (cameraFinderTranslateStates) Color(0x33000000) else Color(0x99000000))
                        .clip(
                            CircleShape
                        )
                        .padding(0.dp)
                        .constrainAs(text) {
                            top.linkTo(parent.top)
                            start.linkTo(image.end)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                            horizontalChainWeight = 1f
                        }
                        .width(30.dp)
                        .height(30.dp),
                    contentAlignment = Alignment.Center
                )
                {

                    // The label is a fixed literal, not a string resource, so it does not change
                    // with the locale.
                    Text(
                        "美颜",
                        color = Color(0xFFFFFFFF),
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                    )
                }

                // The right cap holds the 7.dp arrow, which points up while
                // cameraFinderTranslateStates is true and down otherwise.
                Box(
                    modifier = Modifier
                        .background(color = if (cameraFinderTranslateStates) Color(0x33000000) else Color(0x99000000))
                        .border(
                            width = 0.dp,
                            color = if (cameraFinderTranslateStates) Color(0x33000000) else Color(0x99000000),
                            shape = RoundedCornerShape(bottomEnd = 10.dp)
                        )
                        .clip(
                            RoundedCornerShape(bottomEnd = 10.dp)
                        )
                        .padding(0.dp)
                        .constrainAs(icon) {
                            top.linkTo(parent.top)
                            start.linkTo(text.end)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                        }
                        .width(14.dp)
                        .height(30.dp),
                    contentAlignment = Alignment.Center
                )
                {
                    Box(
                        modifier = Modifier
                            .height(7.dp)
                            .width(7.dp)
                            .padding(1.dp)
                    )
                    {
                        Image(
                            painter = painterResource(
                                id =
                                if (cameraFinderTranslateStates) {
                                    R.drawable.line_arrow_up
                                } else {
                                    R.drawable.line_arrow_down
                                }
                            ),
                            contentDescription = "picture",
                            modifier = Modifier
                                .fillMaxSize()
                                .wrapContentHeight(),
                        )
                    }

                }
            }
        }
        // Opening the dialog only sets showDialog; the reset itself happens in
        // BeautyShowRecoverDialog's confirm button.
        IconButton(
            onClick = { showDialog.value = true },
            modifier = Modifier
                .size(CameraDimens.bottomButtonSize())
                .padding(end = 20.dp)
                .constrainAs(recoverRef) {
                    end.linkTo(parent.end)
                    centerVerticallyTo(parent)
                },
            enabled = !allBeautyState
        ) {
            ConstraintLayout(
                modifier = Modifier
                    .fillMaxSize().wrapContentSize()
                    .padding(10.dp)
                    .clip(CircleShape)
            ) {

                val (image, icon) = createRefs()
                // As on the left button, a packed chain centres the 30.dp power circle and its
                // 14.dp right cap together.
                createHorizontalChain(image, icon, chainStyle = ChainStyle.Packed)
                Box(
                    modifier = Modifier
                        .background(if (cameraFinderTranslateStates) Color(0x33000000) else Color(0x99000000))
                        .clip(
                            CircleShape
                        )
                        .padding(0.dp)
                        .constrainAs(image) {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            end.linkTo(icon.start)
                            bottom.linkTo(parent.bottom)
                            horizontalChainWeight = 1f
                        }
                        .width(30.dp)
                        .height(30.dp),
                    contentAlignment = Alignment.Center

                ) {
                    Image(
                        painter = painterResource(id = R.drawable.line_power),
                        contentDescription = null,
                        modifier = Modifier
                            .width(14.dp)
                            .height(14.dp)
                            .align(Alignment.Center)
                    )
                }

                Box(
                    modifier = Modifier
                        .background(color = if (cameraFinderTranslateStates) Color(0x33000000) else Color(0x99000000))
                        .border(
                            width = 0.dp,
                            color = if (cameraFinderTranslateStates) Color(0x33000000) else Color(0x99000000),
                            shape = RoundedCornerShape(bottomEnd = 10.dp, topEnd = 10.dp)
                        )
                        .clip(
                            RoundedCornerShape(bottomEnd = 10.dp, topEnd = 10.dp)
                        )
                        .padding(0.dp)
                        .constrainAs(icon) {
                            top.linkTo(parent.top)
                            start.linkTo(image.end)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                        }
                        .width(14.dp)
                        .height(30.dp),
                    contentAlignment = Alignment.Center
                )
                { }
            }
        }
    }
}

/**
 * Reset confirmation. Confirm calls beautyVM.resetLevels and then onDismissListener. Cancel and a
 * tap outside only dismiss.
 */
@Composable
fun BeautyShowRecoverDialog(beautyVM: BeautyParamsViewModel, onDismissListener: () -> Unit = {}) {

    AlertDialog(
        modifier = Modifier
            .wrapContentSize()
            .background(Color(0x0fffffff)),
        shape = shapes.large,
        backgroundColor = Color.White,
        onDismissRequest = { onDismissListener() },
        confirmButton = {
            TextButton(onClick = {
                beautyVM.resetLevels()
                onDismissListener()
            }) {
                Text(stringResource(id = R.string.gc_confirm))
            }
        },
        dismissButton = {
            TextButton(onClick = { onDismissListener() }) {
                Text(stringResource(id = R.string.gc_cancel))
            }
        },
        title = {
            Text(stringResource(id = R.string.gc_tip))
        },
        text = {
            Text(stringResource(id = R.string.gc_beauty__recover_desc))
        }
    )
}

// Beauty tab of the bottom overlay: a progress view for the selected option, the row of
// beauty options and the bottom bar with its reset dialog.
@Composable
fun BeautyTabPanel(
    onBottomStateChanged: (BottomState) -> Unit = {},
) {
    val beautyViewModel: BeautyParamsViewModel = viewModel()
    // The selected option and the level come from the beauty view model and feed both the progress
    // view and the highlight of the options row.
    val selectedOption by beautyViewModel.optionLiveData.observeAsState()
    val beautyLevel by beautyViewModel.levelLiveData.observeAsState()
    val uiViewModel: CameraUiViewModel = viewModel()
    val isBottomVisible by uiViewModel.camFinderTrans.observeAsState(false)
    val beautyItems = listOf(
        BeautyMode.Automatic,
        BeautyMode.FaceSlim,
        BeautyMode.Smooth,
        BeautyMode.EyeMagnify,
        BeautyMode.SkinColor,
    )
    // Each flag is true when its option is at its default. All five true disables the reset
    // button, and a false flag draws the dot under that option.
    val states = beautyViewModel.getOptionStates()
    // Set to true by the reset button in the bottom bar and back to false by the dialog's dismiss
    // callback, which both confirm and cancel call.
    val showDownAndRecover = remember { mutableStateOf(false) }
    val isAllDefault = states.getAutomatic() && states.getFaceSlim() &&
        states.getSmooth() && states.getEyeMagnify() &&
        states.getSkinColor()

    Column(modifier = Modifier.fillMaxWidth()) {
        BeautyProgressView(
            uiViewModel,
            beautyViewModel,
            selectedOption,
            beautyLevel,
        )
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(BeautyPanelTopSpacerHeight)
                .background(
                    if (isBottomVisible) Color(0x99000000) else Color(0xffffffff)
                )
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .selectableGroup()
                .background(
                    if (isBottomVisible) Color(0x99000000) else Color(0xffffffff)
                )
        ) {
            // Each option takes weight 1 of the row, so the five share the width left over after
            // the fixed 1.dp divider.
            beautyItems.forEach { option ->
                Column(
                    modifier = Modifier
                        .height(BeautyPanelItemHeight)
                        .weight(1f, true)
                        .selectable(
                            selected = selectedOption == option,
                            onClick = {
                                if (option == BeautyMode.Automatic)
                                    beautyViewModel.onAutomaticSelected()
                                beautyViewModel.setOption(option)
                            }
                        ),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The colour is chosen in priority order: the selected option is pink, then
                    // light when the finder is translucent, else dark. Changes are animated.
                    val contentColor by animateColorAsState(
                        when {
                            selectedOption == option -> Color(0xFFFE52AA)
                            isBottomVisible -> Color(0xFFFEFEFE)
                            else -> Color(0xFF191919)
                        }
                    )

                    Icon(
                        painter = painterResource(option.icon),
                        tint = contentColor,
                        contentDescription = option.contentDescription,
                        modifier = Modifier.wrapContentSize()
                    )
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                    )
                    Text(
                        text = stringResource(option.titleId),
                        color = contentColor,
                        fontSize = 12.sp,
                        style = MaterialTheme.typography.body2
                    )
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                    )
                    // The when is used as a value with no else branch, so these five branches
                    // cover every BeautyMode.
                    val isDefault = when (option) {
                        BeautyMode.Automatic -> states.getAutomatic()
                        BeautyMode.FaceSlim -> states.getFaceSlim()
                        BeautyMode.Smooth -> states.getSmooth()
                        BeautyMode.EyeMagnify -> states.getEyeMagnify()
                        BeautyMode.SkinColor -> states.getSkinColor()
                    }
                    val circleColor = if (option == selectedOption) {
                        Color(0xFFFE52AA)
                    } else {
                        when (isBottomVisible) {
                            true -> Color(0xFFFEFEFE)
                            false -> Color(0xFF191919)
                        }
                    }
                    // A small dot marks options that differ from their default
                    if (!isDefault) {
                        // The Canvas has no size of its own, so the 2.dp dot is drawn around its
                        // top-left point, just under the label spacer.
                        Canvas(modifier = Modifier.wrapContentSize()) {
                            drawCircle(
                                color = circleColor,
                                radius = 2.dp.toPx(),
                                center = Offset(center.x, 0f)
                            )
                        }
                    }

                }
                // Only the Automatic option is followed by a short vertical divider, which
                // separates it from the manual options.
                if (option == BeautyMode.Automatic) {
                    Divider(
                        modifier = Modifier
                            .height(31.dp)
                            .width(1.dp)
                            .padding(top = 10.dp),
                        color = Color(if (isBottomVisible) 0x4CFFFFFF else 0x4D646464)
                    )
                }
            }
        }
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(BeautyPanelBottomSpacerHeight)
                .background(
                    if (isBottomVisible) Color(0x99000000) else Color(0xffffffff)
                )
        )

        BeautyBottomDownAndRecover(
            onBottomStateChanged,
            isAllDefault,
            showDownAndRecover,
            isBottomVisible
        )
        // The dialog is composed only while the flag is set; closing it clears the flag, which
        // removes it.
        if (showDownAndRecover.value) BeautyShowRecoverDialog(
            beautyViewModel
        ) { showDownAndRecover.value = false }
    }
}

/**
 * Runs the animation on process after each composition while the label is visible and the slider
 * is either not pressed or just initialised. FilterProgressView passes isPressed, showProgress,
 * progress and isInitSlider in that order.
 */
@Composable
fun CalculateProgress(
    state: MutableState<Boolean>,
    afterInitSlider: MutableState<Boolean>,
    process: MutableState<Float>,
    selectState: MutableState<Boolean>,
) {
    if ((!state.value || selectState.value) && afterInitSlider.value) {
        // remember keyed by the process state keeps one lambda per state object, so SideEffect
        // always animates the same holder.
        val animate: () -> Unit = remember(process) {
            {
                animateValue(state = process)
            }
        }
        // Runs after every successful composition of this branch.
        SideEffect(animate)
    }
}

/**
 * Grid for one adorn group. The group index is pageIndex - defaultItem; with hot adorns shown,
 * defaultItem is 2, so page 3 shows group 1.
 */
@Composable
fun DefaultAdornLazy(
    selectId: MutableState<Long>,
    pageIndex: Int,
    defaultItem: Int
) {
    val viewModel: AdornViewModel = viewModel()
    val uiViewModel: CameraUiViewModel = viewModel()
    val adornGroups by viewModel.getAdornGroups().observeAsState()
    if (adornGroups != null) {
        // Nothing is drawn while the groups are null or empty, or for pages in front of the first
        // group.
        if (adornGroups!!.isNotEmpty() && pageIndex >= defaultItem) {
            val children = adornGroups!![pageIndex - defaultItem].children
            LazyVerticalGrid(
                columns = GridCells.Fixed(5), modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(bottom = 65.dp)
            ) {
                // A group with null or no children gives an empty grid.
                if (!children.isNullOrEmpty()) {
                    for (element in children) {
                        item {
                            AdornItem(element, selectId, uiViewModel, pageIndex)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Tapping calls updateShowDeleteAdorn(true) on the view model; this cell does no deleting itself.
 */
@Composable
fun DeletedViewOfAdornItem(
    uiViewModel: CameraUiViewModel
) {
    IconButton(
        onClick = { uiViewModel.updateShowDeleteAdorn(true) },
        modifier = Modifier
            .height(65.dp)
    ) {
        ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
            val (icon, name) = createRefs()
            val marginTop = remember { 5.dp }
            Image(
                modifier = Modifier
                    .constrainAs(icon) {
                        top.linkTo(parent.top, margin = marginTop)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        bottom.linkTo(name.top, margin = 18.dp)
                    }
                    .padding(horizontal = 10.dp)
                    .width(30.dp)
                    .height(30.dp),
                painter = painterResource(id = R.drawable.see_delete_watermark),
                contentDescription = "",
                contentScale = ContentScale.Crop
            )
            // The label is 6.sp bold in MISANS with at most two lines and an ellipsis, so long
            // translations are cut off rather than pushing the cell taller.
            Text(
                modifier = Modifier.constrainAs(name) {
                    top.linkTo(icon.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
                text = stringResource(id = R.string.has_deleted_adorn),
                textAlign = TextAlign.Center,
                lineHeight = 8.3.sp,
                color = Color.White,
                fontSize = 6.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                fontFamily = MISANS,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Shows the intensity slider of the selected LUT filter together with a percentage
 * label and a button that compares the image with and without the filter.
 */
@OptIn(ExperimentalComposeUiApi::class)
@SuppressLint("ClickableViewAccessibility")
@Composable
fun FilterProgressView(
    selectId: MutableState<Int>,
    selectLutFilter: LutFilter,
    keepState: MutableState<Boolean>,
    isShowProgress: MutableState<Boolean>
) {
    // The panel is composed only while the slider is set to show and a filter is selected, with
    // selectId not 0.
    if (isShowProgress.value && selectId.value != 0) {
        val viewModel = viewModel<CameraUiViewModel>()
        val progressValue by viewModel.lutFilterSlide.observeAsState()
        // cambottomTransPos is a Dp offset for the bottom area, with 0.dp used until it emits.
        val sliderPadding by viewModel.cambottomTransPos.observeAsState(0.dp)
        var progressPadding = 0.dp
        val isUpdateSliderUi = remember {
            mutableStateOf(false)
        }
        val paddingBottom =
            panelPadding * 2 + panelHeaderHeight + filterListHeight + filterTabHeight + panelFooterHeight
        // Worked values with 248.dp reserved: an offset of 270 lifts the slider by 22.dp and keeps
        // it white. An offset of 300 gives 52, which is at least 48, so the lift drops to 0 and
        // the dark colour and icon are used. An offset of 248 or less gives no lift. The state is
        // written during composition.
        if (sliderPadding > paddingBottom) {
            progressPadding = sliderPadding - paddingBottom
            if (progressPadding >= progressBarHeight) {
                progressPadding = 0.dp
                isUpdateSliderUi.value = true
            } else {
                isUpdateSliderUi.value = false
            }
        } else {
            isUpdateSliderUi.value = false
        }
        // offsetState holds the thumb's x offset reported by onThumbMove; the percentage label is
        // indented by it plus 3.dp.
        val offsetState = remember {
            mutableStateOf(0.dp)
        }
        // Starts at the group default, then takes each thumb fraction. The remember has no key, so
        // it is not reset when selectLutFilter changes while this view stays composed.
        val defaultValue = remember {
            mutableStateOf(selectLutFilter.groupDefaultValue)
        }
        val interactionSource = remember { MutableInteractionSource() }
        val isPressedState = interactionSource.collectIsPressedAsState()
        val value = isPressedState.value
        // remember keyed by the press value makes a fresh state whenever the slider's pressed flag
        // flips.
        val isPressed = remember(value) {
            mutableStateOf(value)
        }
        val groupDefaultValue = selectLutFilter.groupDefaultValue
        // Keyed by the filter, so every newly selected filter starts in the initial state, which
        // shows the label fully opaque once.
        val isInitSlider = remember(selectLutFilter) { mutableStateOf(true) }

        val currentColor =
            if (isUpdateSliderUi.value) Color(0xFF191919) else Color.White
        val column = Modifier
            .padding(start = 11.dp, end = 11.dp, bottom = progressPadding)
        Column(
            modifier = column,
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The label stays hidden until the thumb first moves in this composition.
            val showProgress = remember {
                mutableStateOf(false)
            }
            if (showProgress.value) {
                val progress = remember {
                    mutableStateOf(0f)
                }
                CalculateProgress(isPressed, showProgress, progress, isInitSlider)
                // 1f shows "100"; any other value shows (value*100 % 100) truncated, so 0.5f shows
                // "50".
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(start = offsetState.value + 3.dp),
                    text = if (defaultValue.value == 1f) "100"
                    else "${((defaultValue.value * 100) % 100).toInt()}",
                    color = currentColor.copy(
                        if (isPressed.value) 1f else if (isInitSlider.value) {
                            isInitSlider.value = false
                            1f
                        } else progress.value
                    ), fontSize = 14.sp,
                    maxLines = 1
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(progressBarHeight),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Slider
                Slider(
                    modifier = Modifier.weight(6f),
                    value = progressValue ?: 0.8f,
                    onValueChange = {
                        viewModel.updateLutFilterSlide(it)
                    },
                    interactionSource = interactionSource,
                    color = currentColor,
                    defaultValue = groupDefaultValue,
                    onThumbMove = remember(showProgress, offsetState, defaultValue) {
                        { offset: Dp, fraction: Float ->
                            showProgress.value = true
                            offsetState.value = offset
                            defaultValue.value = fraction
                        }
                    }
                )
                // onClick is empty; the raw touch events below do all the work.
                IconButton(
                    onClick = {},
                    modifier = Modifier
                        .height(progressBarHeight)
                        .weight(1f)
                        .pointerInteropFilter {
                            // Holding the button shows the image without the filter
                            when (it.action) {
                                // keepState pauses the re-apply in LutFilterItem while the null
                                // filter shows the unfiltered image.
                                MotionEvent.ACTION_DOWN -> {
                                    keepState.value = true
                                    val viewEvent = viewModel.viewEvent.value
                                    viewEvent?.handle(OnSelectedFilter(null))
                                    return@pointerInteropFilter true
                                }

                                // On release or cancel the selected filter is sent again, or null
                                // if the selection was cleared meanwhile, and keepState is
                                // lowered.
                                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                    val viewEvent = viewModel.viewEvent.value
                                    if (selectId.value != 0)
                                        viewEvent?.handle(OnSelectedFilter(selectLutFilter))
                                    else
                                        viewEvent?.handle(OnSelectedFilter(null))
                                    keepState.value = false
                                    return@pointerInteropFilter true
                                }
                            }
                            // Other actions, such as moves, are not consumed.
                            return@pointerInteropFilter false
                        }
                ) {
                    Image(
                        painterResource(
                            id = if (isUpdateSliderUi.value) R.drawable.camera_compare_l else R.drawable.camera_compare
                        ), contentDescription = "Comparison of effects", modifier = Modifier.wrapContentSize()
                    )
                }
            }
        }
    }
}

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
        val uiViewModel: CameraUiViewModel = viewModel()
        val lutGroups by lutViewModel.lutGroups.observeAsState()
        val selectLutFilter by uiViewModel.lutFilter.observeAsState()
        val camFinderTransState by uiViewModel.camFinderTrans.observeAsState(false)
        // Ten colours; group i uses entry i. Groups after the tenth are left out of the row by the
        // size check further down.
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
        // -1 means the leading "none" tab is current; any other value is the index of the group
        // last chosen.
        val tempClickPage = remember { mutableStateOf(0) }
        val scrollState = remember { mutableStateOf(false) }
        // Only the first list is kept as the remembered state's initial value; later compositions
        // build one that is not used.
        val initialList = mutableListOf<Int>()
        initialList.add(0, 0)
        // Index in the filter row where each group starts; entry 0 is the leading item.
        val totalList = remember { mutableStateOf(initialList) }
        // Once groups exist, the remembered list is cleared and refilled in place each
        // composition. Group sizes [3, 5, 2] give [0, 1, 4, 9]: the leading item is 0, and the
        // groups start at rows 1, 4 and 9.
        if (lutGroups != null) {
            totalList.value.clear()
            totalList.value.add(0, 0)
        }
        var totalSize = 0
        lutGroups?.forEachIndexed { index, _ ->
            if (index == 0) {
                totalList.value.add(1, 1)
            } else {
                totalSize += lutGroups!![index - 1].size()
                totalList.value.add(index + 1, (totalSize + 0 + 1))
            }
        }
        // Taken from the current filter only on first composition; after that, the filter items
        // and the none entry update it.
        val selectId = remember { mutableStateOf(selectLutFilter?.id ?: 0) }
        val isShowProgress = remember { mutableStateOf(true) }
        val keepState = remember { mutableStateOf(false) }

        // The slider panel exists only while the view model holds a selected filter.
        selectLutFilter?.let {
            FilterProgressView(selectId, it, keepState, isShowProgress)
        }
        val pagerState = rememberPagerState()
        // When the selected filter changes, its group is found by groupId, and both the pager and
        // tempClickPage move to it; if several groups share an id, the last one wins.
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
            // remember keyed by tempClickPage acts as a trigger: each new value launches a scroll
            // to that group's first row item. With offsets [0, 1, 4, 9], value 1 scrolls to item
            // 4, and -1 scrolls to item 0.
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
                // The leading tab is highlighted only when tempClickPage is -1 and no selection
                // came from the row.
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
                    // The leading tab only resets the two state values; the trigger above then
                    // scrolls the row to item 0.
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
                // The group indicator is hidden while the leading tab is current, so only one
                // indicator shows at a time.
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
                        // Falls back to titleDefault when there is no translator instance or
                        // translate returns null.
                        val title = TitleTranslator.getInstance(context)?.translate(lutFilterGroup.titleDefault)
                        Tab(
                            selected = false,
                            onClick = {
                                composableScope.launch {
                                    tempClickPage.value = index
                                    pagerState.scrollToPage(index)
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
                    // With offsets [0, 1, 4, 9]: a first visible item of 4 selects page 1; 0
                    // returns to the leading tab; 10, being past 9, selects the last page, 2. An
                    // item such as 5, inside a group, changes nothing.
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
                        scrollState.value = true
                        composableScope.launch {
                            pagerState.scrollToPage(totalList.value.lastIndex - 1)
                        }
                    } else {
                        Unit
                    }
                }
                LazyRow(state = state) {
                    // The leading no-filter item is why every group offset in totalList is
                    // shifted by 1.
                    items(1) {
                        // The single leading item is the reason every group offset in totalList is
                        // shifted by 1.
                        FilterTabSelectLambda(selectId, tempClickPage, scrollState)
                    }
                    lutGroups?.forEachIndexed { index, _ ->
                        if (index + 1 <= selectColors.size) {
                            val lutFilterGroup = lutGroups?.get(index)
                            if (lutFilterGroup != null) {
                                // Each cell gets the whole palette plus its group index and item
                                // index, so the item composable looks up its own filter and
                                // colour.
                                items(lutFilterGroup.size()) { itemIndex ->
                                    FilterTabLutItem(
                                        lutFilterGroup, uiViewModel, selectId, scrollState,
                                        isShowProgress, selectColors, index, keepState, itemIndex
                                    )
                                }
                            }
                        }
                    }
                }
            }
            Row(
                modifier = Modifier
                    .clickable(enabled = false, onClick = {})
                    .fillMaxWidth()
                    .wrapContentHeight()
            ) {
                // Returns the overlay to BottomState.Main; the icon tint animates with the finder
                // state.
                IconButton(
                    onClick = { onBottomStateChanged(BottomState.Main) },
                    modifier = Modifier
                        .size(FilterDownButtonSize)
                        .padding(start = 20.dp)
                ) {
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
