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

@SuppressLint("MutableCollectionMutableState")
@Composable
fun LocalAdornDeleteLayer() {
    val uiViewModel: CameraUiViewModel = viewModel()
    // Nothing is composed while the layer is hidden, so none of the observers below are registered
    // until it is shown.
    if (!uiViewModel.showAdornDeleteLayer().observeAsState(false).value) {
        return
    }
    val naviBarHeight by uiViewModel.naviBarHeight().observeAsState(0)
    var naviBarHeightToDp = 0.dp
    naviBarHeightToDp = with(LocalDensity.current) { naviBarHeight.toDp() }
    val adornViewModel: AdornViewModel = viewModel()
    // If the view model has no downloaded-adorn source, the whole layer is skipped rather than
    // shown empty.
    val downloadedAdorns = adornViewModel.downloadedAdorns()?.observeAsState() ?: return
    val selectedAdornData = uiViewModel.selectedAdornData().observeAsState(AdornSelection(null, 1))
    // Rebuilt on every recomposition so that select-all copies the current downloaded list, not an
    // older one.
    val tempDownAdornGroup = ArrayList<Adorn>()
    tempDownAdornGroup.clear()
    downloadedAdorns.value?.forEachIndexed { _, adorn ->
        tempDownAdornGroup.add(adorn)
    }
    val showDialog = remember { mutableStateOf(false) }
    val adornDeleteSelection by uiViewModel.adornDeleteSelection()
        .observeAsState(AdornSelectionState(ArrayList(), false))
    val selectedAdorn = adornDeleteSelection.selectedAdorns
    // Keyed on the selection list instance, so a new selection from the view model replaces what
    // the list view receives.
    val tempAdornGroup = remember(selectedAdorn) { mutableStateOf(selectedAdorn) }
    val groupSize = selectedAdorn.size
    val groupSizeState = groupSize > 0
    // Is -1 while the downloaded list has no value yet, which gives the same empty-state layout as
    // an empty list.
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
            if (downAdornSizeState) {
                // Selects every downloaded adorn at once, or clears the selection
                Checkbox(
                    checked = groupSizeState && groupSize == downAdornSize,
                    onCheckedChange = { checked ->
                        uiViewModel.setAdornDeleteSelection(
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
                    // In the empty state the hint is tied to both the header and the list, so it
                    // sits centred between them.
                    if (!downAdornSizeState) {
                        bottom.linkTo(listRef.top)
                    }
                },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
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
            localAdornDeleteView(uiViewModel, tempAdornGroup.value, adornListBottomSpace + deleteButtonHeight)
        }

        if (downAdornSizeState) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(deleteButtonHeight)
                    .clickable {
                        // Taps do nothing while the selection is empty; the grey background shows
                        // that state.
                        if (groupSizeState) {
                            showDialog.value = true
                        }
                    }
                    .background(Color(if (groupSizeState) 0xFFFB4B4B else 0xFFCECECE))
                    .constrainAs(deleteRef) {
                        bottom.linkTo(spacerRef.top)
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With 2 adorns selected the label reads the delete string followed by "(2)".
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

        // Takes the navigation bar height, so the delete button anchored above it stays clear of
        // the bar.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(naviBarHeightToDp)
                .constrainAs(spacerRef) {
                    bottom.linkTo(parent.bottom)
                },
        )
    }

    // Built from the selection of this composition, so confirming the dialog deletes exactly the
    // adorns shown as selected.
    val deleteAction = RemoveAdornAction(selectedAdorn, adornViewModel, uiViewModel, selectedAdornData)
    if (showDialog.value) {
        // Keyed on the dialog state, so the same dismiss callback is kept across recompositions.
        val onDismiss = remember(showDialog) { DismissCallback(showDialog) }
        AdornDeleteDialog(deleteAction, onDismiss)
    }
}

private fun RemoveAdornAction(
    selectedAdorn: ArrayList<Adorn>,
    adornViewModel: AdornViewModel,
    uiViewModel: CameraUiViewModel,
    selectedAdornData: State<AdornSelection>,
): () -> Unit {
    return {
        for (selected in selectedAdorn) {
            val selectedId = selected.id
            // Re-read on each pass, because clearing the applied adorn below changes this value.
            val adorn = selectedAdornData.value.adorn
            // Deleting the adorn that is currently applied also clears it from the preview
            if (selectedId == adorn?.id) {
                // The preview is cleared before the files are deleted, so it never keeps showing
                // an adorn that has been removed.
                val handler = uiViewModel.viewEventHandler().value
                handler?.dispatch(ViewEvent.OnSelectedAdorn(null))
                uiViewModel.setSelectedAdornData(AdornSelection(null, -1))
            }
        }
        adornViewModel.deleteAdorns(selectedAdorn)
        // Resetting the selection afterwards empties the count, unchecks select-all and greys out
        // the delete button.
        uiViewModel.setAdornDeleteSelection(AdornSelectionState(ArrayList(), false))
    }
}

private fun DismissCallback(showDialog: MutableState<Boolean>): () -> Unit {
    return {
        showDialog.value = false
    }
}
