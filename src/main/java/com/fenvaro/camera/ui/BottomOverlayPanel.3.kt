package com.fenvaro.camera.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.fenvaro.camera.fa.data.Adorn
import com.fenvaro.camera.adorn.viewmodel.AdornViewModel
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

// Grid of the locally downloaded adorns, shown so they can be picked for deletion.
@Composable
fun LocalAdornDeleteView(
    uiViewModel: CameraUiViewModel,
    selectedAdornGroup: ArrayList<Adorn>,
    bottomHeight: Dp,
){
    val viewModel : AdornViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    // When the view model has no downLoadAdorn LiveData, the composable returns before drawing
    // anything, so no grid appears.
    val localDownAdorn = viewModel.downLoadAdorn?.observeAsState()?:return

    val adornSelectState by uiViewModel.selectedDeleteLocalAdorns.observeAsState(
        AdornSelectionState(
            adorns = arrayListOf(),
            needUpdate = false
        )
    )
    adornSelectState.adorns

    LazyVerticalGrid(
        columns = GridCells.Fixed(5),
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = bottomHeight)
    ) {
        // The observed value stays null until the LiveData first emits, and an empty list adds no
        // items, leaving an empty grid.
        if (!localDownAdorn.value.isNullOrEmpty()){
            // Each adorn becomes its own cell, five per row.
            localDownAdorn.value!!.forEach {
                item {
                    DeleteAdornItemContent(it,uiViewModel,selectedAdornGroup)
                }
            }
        }
    }
}
