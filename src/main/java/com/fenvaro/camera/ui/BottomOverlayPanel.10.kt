package com.fenvaro.camera.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenvaro.camera.core.R
import com.fenvaro.camera.adorn.viewmodel.AdornViewModel
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

@Composable
fun CalculateProgress(
    state: MutableState<Boolean>,
    afterInitSlider: MutableState<Boolean>,
    process: MutableState<Float>,
    selectState: MutableState<Boolean>,
) {
    // Animates only once the slider is initialised, and then either while state is false or while
    // selectState is true.
    if ((!state.value || selectState.value) && afterInitSlider.value) {
        // Keyed on process so the same lambda is reused across recompositions; a new one is built
        // only when a different state object is passed.
        val animate: () -> Unit = remember(process) {
            {
                animateValue(process = process)
            }
        }
        // Runs after every successful composition of this branch.
        SideEffect(animate)
    }
}

@Composable
fun DefaultAdornLazy(
    selectId: MutableState<Long>,
    pageIndex: Int,
    defaultItem: Int
) {
    // viewModel() returns the instance scoped to the current owner, so other composables under
    // that owner share it.
    val viewModel: AdornViewModel = viewModel()
    val uiViewModel: CameraUiViewModel = viewModel()
    val adornGroups by viewModel.adornGroups.observeAsState()
    if (adornGroups != null) {
        // Nothing is shown while groups are unloaded or empty, or for pages below defaultItem.
        if (adornGroups!!.isNotEmpty() && pageIndex >= defaultItem) {
            // Pages before defaultItem hold no group, so the page is shifted down; e.g.
            // defaultItem 1 and pageIndex 3 select group 2.
            val children = adornGroups!![pageIndex - defaultItem].children
            LazyVerticalGrid(
                columns = GridCells.Fixed(5), modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(bottom = 65.dp)
            ) {
                // A group with null or no children still yields an empty grid with its padding.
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

@Composable
fun DeletedViewOfAdornItem(
    uiViewModel: CameraUiViewModel
) {
    // This only raises the delete flag; clearing it happens outside this button.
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
                        // Icon and name are linked to each other, so their vertical placement is
                        // resolved as a chain.
                        bottom.linkTo(name.top, margin = 18.dp)
                    }
                    .padding(horizontal = 10.dp)
                    .width(30.dp)
                    .height(30.dp),
                painter = painterResource(id = R.drawable.see_delete_watermark),
                contentDescription = "",
                contentScale = ContentScale.Crop
            )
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
