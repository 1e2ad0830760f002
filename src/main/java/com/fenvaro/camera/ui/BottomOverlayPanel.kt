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

// Five-column grid of hot adorns; shows nothing while the list is empty.
@Composable
fun HotAdornLazy(selectId: MutableState<Long>, pageIndex: Int) {
    val uiViewModel: CameraUiViewModel = viewModel()
    val adornViewModel: AdornViewModel = viewModel()
    val hotAdorn = adornViewModel.getHotAdorn()
    // observeAsState yields null until the LiveData first emits, so the grid stays hidden until
    // then.
    val hotAdornGroup = hotAdorn?.observeAsState()?.value
    // Keyed on the observed list, so this state resets whenever a new list arrives.
    val basicModeMarks = remember(hotAdornGroup) {
        mutableStateOf(hotAdornGroup)
    }
    // Rebuilt on every recomposition; keys are positions 0 to n-1, so valueAt(i) keeps the source
    // order.
    val list = SparseArray<Adorn>()
    list.clear()
    basicModeMarks.value?.forEachIndexed { index: Int, adorn: Adorn ->
        list.put(index, adorn)
    }
    if (list.size() != 0) {
        LazyVerticalGrid(GridCells.Fixed(5), Modifier.fillMaxWidth()
            , contentPadding = PaddingValues(bottom = 65.dp)) {
            val length = list.size()
            for (i in 0 until length) {
                list.keyAt(i)
                val adorns = list.valueAt(i)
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
    if (list.size() != 0) {
        LazyVerticalGrid(GridCells.Fixed(5), Modifier.fillMaxWidth()
            , contentPadding = PaddingValues(bottom = 65.dp)) {
            // The entry item takes the first cell, so the first row holds it plus four downloaded
            // adorns.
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
        // Also shown when getDownLoadAdorn returns null or has not emitted yet, since the list
        // then stays empty.
        noLocalDownAdornToShowView()
    }
}
