/*
 * Builds two pieces of the camera's bottom panel in Compose: a full-screen layer for picking and
 * deleting downloaded adorns, and a beauty-level slider with a hold-to-compare button. The delete
 * layer reads its visibility, the navigation bar height, the downloaded list, the applied adorn
 * and the delete selection from CameraUiViewModel and AdornViewModel LiveData. The select-all
 * checkbox writes back through updateSelectedDeleteLocalAdorns, and the delete bar only opens a
 * dialog; confirming runs the closure from RemoveAdornAction. The slider places itself by
 * comparing the panel offset cambottomTransPos with the summed heights of the fixed rows declared
 * below. The small read helpers at the end turn State objects into plain values.
 */
package com.fenvaro.camera.ui

import android.annotation.SuppressLint
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Checkbox
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenvaro.camera.core.R
import com.fenvaro.camera.fa.data.Adorn
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.adorn.viewmodel.AdornViewModel
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import android.view.MotionEvent
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.res.painterResource
import com.fenvaro.camera.adorn.viewmodel.BeautyParamsViewModel
import androidx.compose.ui.unit.Dp
import com.fenvaro.camera.fa.data.AdornGroup
import com.fenvaro.photos.selrolia.LutFilter
import com.fenvaro.photos.selrolia.LutFilterGroup


/**
 * Fixed row heights. BeautyProgressView adds optionListHeight, tabBarHeight, controlBarHeight and
 * bottomBarHeight (64 + 40 + 48 + 48 = 200dp), and sliderHeight is both the slider row height and
 * the threshold for its dark style. adornListBottomSpace plus deleteButtonHeight (16 + 56 = 72dp)
 * is passed to LocalAdornDeleteView.
 */
private val hintRowHeight = 40.dp
private val adornListBottomSpace = 16.dp
private val deleteButtonHeight = 56.dp
private val optionListHeight = 64.dp
private val tabBarHeight = 40.dp
private val controlBarHeight = 48.dp
private val bottomBarHeight = 48.dp
private val sliderHeight = 48.dp

/**
 * Draws nothing while showDeleteAdorn is false, which is also its value before the LiveData first
 * emits, and nothing when getDownLoadAdorn() returns null; both exits are plain returns from the
 * composable.
 */
@SuppressLint("MutableCollectionMutableState")
@Composable
fun LocalAdornDeleteLayer() {
    val uiViewModel: CameraUiViewModel = viewModel()
    if (!uiViewModel.showDeleteAdorn.observeAsState(false).value) {
        return
    }
    // The bar height arrives as an Int in pixels and is converted with the current density. It is
    // used both as extra bottom padding for the list and as the height of the bottom spacer.
    val naviBarHeight by uiViewModel.naviBarHeight.observeAsState(0)
    var naviBarHeightToDp = 0.dp
    naviBarHeightToDp = with(LocalDensity.current) { naviBarHeight.toDp() }
    val adornViewModel: AdornViewModel = viewModel()
    val downloadedAdorns = adornViewModel.getDownLoadAdorn()?.observeAsState() ?: return
    // Defaults to AdornSelection(null, 1) until a value is emitted; only RemoveAdornAction reads
    // it, to see whether a deleted adorn is the one currently applied.
    val selectedAdornData = uiViewModel.selectedAdorn.observeAsState(AdornSelection(null, 1))
    // Rebuilt on every composition, so the select-all callback copies a snapshot of the downloaded
    // list as it stood at that composition.
    val tempDownAdornGroup = ArrayList<Adorn>()
    tempDownAdornGroup.clear()
    downloadedAdorns.value?.forEachIndexed { _, adorn ->
        tempDownAdornGroup.add(adorn)
    }
    val showDialog = remember { mutableStateOf(false) }
    val adornDeleteSelection by uiViewModel.selectedDeleteLocalAdorns
        .observeAsState(AdornSelectionState(ArrayList(), false))
    val selectedAdorn = adornDeleteSelection.adorns
    // Keyed on the selection list instance, so each new list emitted by the view model replaces
    // the state passed to LocalAdornDeleteView.
    val tempAdornGroup = remember(selectedAdorn) { mutableStateOf(selectedAdorn) }
    val groupSize = selectedAdorn.size
    val groupSizeState = groupSize > 0
    // Falls back to -1 while the list is null, so a missing list and an empty one both give
    // downAdornSizeState false and show the empty-state hint.
    val downAdornSize = downloadedAdorns.value?.size ?: -1
    val downAdornSizeState = downAdornSize > 0

    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .clickable(enabled = false) {}
            .background(Color(0xFFFFFFFF)),
    ) {
        val (headerRef, hintRef, listRef, deleteRef, spacerRef) = createRefs()

        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(top = 30.dp)
                .animateContentSize()
                .constrainAs(headerRef) {
                    top.linkTo(parent.top)
                },
        ) {
            val selectAllRef = createRef()
            // The select-all box exists only when at least one adorn is downloaded. It shows as
            // checked when the selection count equals the downloaded count, for example 3 of 3,
            // but not 2 of 3; the comparison is by size only.
            if (downAdornSizeState) {
                // Selects every downloaded adorn at once, or clears the selection
                Checkbox(
                    checked = groupSizeState && groupSize == downAdornSize,
                    onCheckedChange = { checked ->
                        uiViewModel.updateSelectedDeleteLocalAdorns(
                            AdornSelectionState(
                                if (checked) ArrayList(tempDownAdornGroup) else ArrayList(),
                                false,
                            ),
                        )
                    },
                    modifier = Modifier.constrainAs(selectAllRef) {
                        top.linkTo(parent.top)
                        end.linkTo(parent.end)
                    },
                )
            }
        }

        Column(
            modifier = Modifier
                .wrapContentSize()
                .constrainAs(hintRef) {
                    top.linkTo(headerRef.bottom)
                    // With nothing downloaded, the hint column is linked to both the header bottom
                    // and the list top, which centers it between them.
                    if (!downAdornSizeState) {
                        bottom.linkTo(listRef.top)
                    }
                },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The trash icon appears only in the empty state, and its click does nothing.
            if (!downAdornSizeState) {
                IconButton(onClick = {}, modifier = Modifier.wrapContentSize()) {
                    Icon(imageVector = Icons.Default.Delete, contentDescription = null)
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(hintRowHeight),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The text and style follow the same flag: the instruction is black at 12sp, and
                // the no-downloads message is grey at 15sp.
                val hint = if (downAdornSizeState) {
                    stringResource(R.string.adorn_delete_hint)
                } else {
                    stringResource(R.string.no_downloaded_adorns)
                }
                Text(
                    text = hint,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(if (downAdornSizeState) 0xFF000000 else 0xFF4D4D4D),
                    fontSize = (if (downAdornSizeState) 12 else 15).sp,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                )
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(bottom = adornListBottomSpace + naviBarHeightToDp)
                .constrainAs(listRef) {
                    top.linkTo(hintRef.bottom)
                },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Passes the list the combined height of the bottom space and the delete bar, 16 + 56
            // = 72dp.
            LocalAdornDeleteView(uiViewModel, tempAdornGroup.value, adornListBottomSpace + deleteButtonHeight)
        }

        // The delete bar exists only when downloads exist. It is red and opens the confirmation
        // dialog only when at least one adorn is selected; otherwise it is grey and taps are
        // ignored.
        if (downAdornSizeState) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(deleteButtonHeight)
                    .clickable {
                        if (groupSizeState) {
                            showDialog.value = true
                        }
                    }
                    .background(Color(if (groupSizeState) 0xFFFB4B4B else 0xFFCECECE))
                    .constrainAs(deleteRef) {
                        // Anchored to the spacer's top, so the bar sits just above the space
                        // reserved for the navigation bar.
                        bottom.linkTo(spacerRef.top)
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With a selection, the count is appended in parentheses after the delete string;
                // with 2 selected, "(2)" follows it.
                val deleteText = if (groupSize == 0) {
                    stringResource(R.string.delete)
                } else {
                    stringResource(R.string.delete) + "(" + groupSize + ")"
                }
                Text(
                    text = deleteText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    color = Color(0xFFFFFFFF),
                    fontSize = 18.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                )
            }
        }

        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(naviBarHeightToDp)
                .constrainAs(spacerRef) {
                    // Pinned to the bottom and sized to the navigation bar, so the delete bar
                    // never sits under it.
                    bottom.linkTo(parent.bottom)
                },
        )
    }

    // Rebuilt on each composition, so the closure captures the current selection list and the
    // applied-adorn State.
    val deleteAction = RemoveAdornAction(selectedAdorn, adornViewModel, uiViewModel, selectedAdornData)
    if (showDialog.value) {
        // Remembered per showDialog object, so the same dismiss lambda is reused across
        // recompositions while the dialog is shown.
        val onDismiss = remember(showDialog) { DismissCallback(showDialog) }
        LocalAdornDeleteDialog(deleteAction, onDismiss)
    }
}

/**
 * Returns the confirm action. For each selected adorn whose id equals the applied adorn's id, it
 * sends OnSelectedAdorn(null) to the current view event handler, if there is one, and resets the
 * applied selection to AdornSelection(null, -1). Only after that loop does it delete the whole
 * list and empty the delete selection. The applied adorn is read through State.value on each pass,
 * so it sees the value at the time the action runs.
 */
private fun RemoveAdornAction(
    selectedAdorn: ArrayList<Adorn>,
    adornViewModel: AdornViewModel,
    uiViewModel: CameraUiViewModel,
    selectedAdornData: State<AdornSelection>,
): () -> Unit {
    return {
        for (selected in selectedAdorn) {
            val selectedId = selected.id
            val adorn = selectedAdornData.value.adorn
            // Deleting the adorn that is currently applied also clears it from the preview
            if (selectedId == adorn?.id) {
                val handler = uiViewModel.viewEvent.value
                handler?.handle(ViewEvent.OnSelectedAdorn(null))
                uiViewModel.updateSelectedAdorn(AdornSelection(null, -1))
            }
        }
        adornViewModel.deletedLocalDownAdorn(selectedAdorn)
        uiViewModel.updateSelectedDeleteLocalAdorns(AdornSelectionState(ArrayList(), false))
    }
}

/**
 * Setting the flag to false removes the dialog on the next composition, because
 * LocalAdornDeleteLayer shows it only while showDialog is true.
 */
private fun DismissCallback(showDialog: MutableState<Boolean>): () -> Unit {
    return {
        showDialog.value = false
    }
}

// Shows the beauty level as a label above a slider, with a comparison toggle
// that reports press and release to the beauty view model.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun BeautyProgressView(
    uiViewModel: CameraUiViewModel,
    beautyVM: BeautyParamsViewModel,
    selectedOption: BeautyMode?,
    sliderPosition: Float?,
) {
    // Panel offset read as a Dp, defaulting to 0.dp before the first emission.
    val currentSliderValue by uiViewModel.cambottomTransPos.observeAsState(0.dp)
    var progressProgressViewHeight = 0.dp
    val defaultSliderState = remember { mutableStateOf(false) }
    val itemTotalHeight =
        optionListHeight + tabBarHeight + controlBarHeight + bottomBarHeight
    // The slider is lifted by the free space above the panel; once that space
    // holds the whole slider row, it sits without padding in the dark style.
    if (currentSliderValue > itemTotalHeight) {
        // Worked values against the 200dp total: at 220dp the padding is 20dp, which is below
        // 48dp, so the light style is kept. At 260dp the free space is 60dp, at least 48dp, so the
        // padding drops to 0 and the dark style is used. At or below 200dp there is no padding and
        // the light style is used. The flag is written during composition.
        progressProgressViewHeight = currentSliderValue - itemTotalHeight
        if (progressProgressViewHeight >= sliderHeight) {
            progressProgressViewHeight = 0.dp
            defaultSliderState.value = true
        } else {
            defaultSliderState.value = false
        }
    } else {
        defaultSliderState.value = false
    }

    // offsetState and positionFracState are filled by BeautySlider's onPositionChange, and the
    // label's start padding follows the offset plus 3dp. The fraction starts from selectedOption's
    // default value; selectedOption must be non-null, because the !! throws otherwise.
    val offsetState = remember { mutableStateOf(0.dp) }
    val positionFracState = remember { mutableStateOf(selectedOption!!.defaultValue) }

    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = interactionSource.collectIsPressedAsState().value
    // Recreated whenever the pressed flag flips, so it holds whether the slider is pressed right
    // now.
    val sliderStartToEndAnimation = remember(isPressed) { mutableStateOf(isPressed) }

    // Reset to true each time a different option is passed in, so the label starts fully visible
    // for the new option.
    val startAnimation = remember(selectedOption) { mutableStateOf(true) }
    Column(
        modifier = Modifier
            .padding(
                start = 11.dp,
                end = 11.dp,
                bottom = progressProgressViewHeight,
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val alphaState = remember { mutableStateOf(0f) }
        val firstShowState = remember { mutableStateOf(true) }
        // The label and the slider both use this color: dark grey in the dark style and white
        // otherwise.
        val startColor = if (defaultSliderState.value) {
            Color(0xFF191919)
        } else {
            Color.White
        }
        // Receives the press flag, the first-show flag, the alpha state and the start flag; the
        // label below reads its alpha from alphaState when it is neither pressed nor just shown.
        CalculateProgress(sliderStartToEndAnimation, firstShowState, alphaState, startAnimation)

        // The label shows the fraction as a whole percentage: 1.0 shows "100", and 0.456 becomes
        // 45.6 % 100, truncated to "45". The % 100 is why 1.0 needs its own case.
        Text(
            text = if (positionFracState.value == 1.0f) {
                "100"
            } else {
                (positionFracState.value * 100 % 100).toInt().toString()
            },
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth()
                .padding(
                    start = offsetState.value + 3.dp,
                ),
            color = startColor.copy(
                alpha = if (sliderStartToEndAnimation.value) {
                    1f
                } else if (startAnimation.value) {
                    // Cleared during composition, so only the first composition after an option
                    // change forces full opacity.
                    startAnimation.value = false
                    1f
                } else {
                    alphaState.value
                }
            ),
            fontSize = 14.sp,
            maxLines = 1,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(sliderHeight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shows sliderPosition, or 0 when it is null, and forwards every change to applyLevel;
            // the thumb offset and fraction come back through onPositionChange.
            BeautySlider(
                value = sliderPosition ?: 0f,
                onValueChange = {
                    beautyVM.applyLevel(it)
                },
                modifier = Modifier.weight(6f),
                interactionSource = interactionSource,
                color = startColor,
                defaultValue = selectedOption!!.defaultValue,
                onPositionChange = { offset, fraction ->
                    offsetState.value = offset
                    positionFracState.value = fraction
                },
            )
            // The compare button has an empty onClick. Its raw touch filter calls
            // setIsBeauty(true) on press and setIsBeauty(false) on release or cancel, returning
            // true to consume those events; other actions return false.
            IconButton(
                onClick = {},
                modifier = Modifier
                    .height(sliderHeight)
                    .weight(1f)
                    .pointerInteropFilter {
                        when (it.action) {
                            MotionEvent.ACTION_DOWN -> {
                                beautyVM.setIsBeauty(true)
                                true
                            }

                            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                beautyVM.setIsBeauty(false)
                                true
                            }

                            else -> {
                                false
                            }
                        }
                    },
            ) {
                // Shows the checked switch icon in the dark style and the unchecked one otherwise.
                Image(
                    painter = painterResource(
                        id = if (defaultSliderState.value) R.drawable.ic_beauty_page_slider_switch_checked else R.drawable.ic_beauty_page_slider_switch_uncheck
                    ),
                    contentDescription = "Comparison of effects",
                    modifier = Modifier.wrapContentSize(),
                )
            }
        }
    }
}

// Helpers that read Compose State values into plain values for the bottom overlay panel.

private fun unwrapInt(state: State<Int>): Int {
    // Each helper only returns state.value. When it is called during composition, that read
    // subscribes the calling composition to later changes of the State.
    return state.value
}

private fun unwrapFilterSelection(state: State<AdornSelection?>): AdornSelection? {
    return state.value
}

private fun unwrapItemSelection(state: State<AdornSelection?>): AdornSelection? {
    return state.value
}

private fun unwrapPendingItem(state: State<AdornSelection?>): AdornSelection? {
    return state.value
}

private fun unwrapFilterSelectionValue(it: State<AdornSelection?>): AdornSelection? {
    return it.value
}

private fun unwrapCurrentSelection(it: State<AdornSelection?>): AdornSelection? {
    return it.value
}

private fun unwrapBoolean(it: State<Boolean>): Boolean {
    return it.value
}

private fun unwrapAdornGroups(it: State<List<AdornGroup>?>): List<AdornGroup>? {
    return it.value
}

private fun unwrapDimension(it: State<Dp>): Dp {
    return it.value
}

private fun unwrapItemRef(it: State<Adorn?>): Adorn? {
    return it.value
}

private fun unwrapFloatObject(it: State<Float?>): Float? {
    return it.value
}

private fun unwrapFlag(it: State<Boolean>): Boolean {
    return it.value
}

private fun unwrapColorLong(it: State<Color>): Color {
    return it.value
}

private fun unwrapAdornGroupList(it: State<List<AdornGroup>>): List<AdornGroup> {
    return it.value
}

private fun unwrapFloatValue(it: State<Float?>): Float? {
    return it.value
}

private fun unwrapDimensionValue(it: State<Dp>): Dp {
    return it.value
}

private fun unwrapLutFilterGroups(it: State<List<LutFilterGroup>>): List<LutFilterGroup> {
    return it.value
}

private fun unwrapLutFilter(it: State<LutFilter?>): LutFilter? {
    return it.value
}

private fun unwrapFlagValue(it: State<Boolean>): Boolean {
    return it.value
}


/**
 * The public readers delegate to the private unwrap helpers above and add no logic of their own;
 * readFlag goes through unwrapFlagValue.
 */
fun readCurrentSelection(state: State<AdornSelection?>): AdornSelection? = unwrapCurrentSelection(state)

fun readFilterSelection(state: State<AdornSelection?>): AdornSelection? = unwrapFilterSelection(state)

fun readAdornGroups(state: State<List<AdornGroup>?>): List<AdornGroup>? = unwrapAdornGroups(state)

fun readLutFilterGroups(state: State<List<LutFilterGroup>>): List<LutFilterGroup> =
    unwrapLutFilterGroups(state)

fun readLutFilter(state: State<LutFilter?>): LutFilter? = unwrapLutFilter(state)

fun readFlag(state: State<Boolean>): Boolean = unwrapFlagValue(state)
