/*
 * Grid cell content that passes the view model to DeletedViewOfAdornItem; the grid item scope is
 * not used.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

@Composable
internal fun LazyGridItemScope.LoadAdornItemContent(uiViewModel: CameraUiViewModel) {
    DeletedViewOfAdornItem(uiViewModel)
}
