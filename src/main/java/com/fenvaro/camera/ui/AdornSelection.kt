package com.fenvaro.camera.ui

import androidx.compose.runtime.mutableStateOf
import com.fenvaro.camera.fa.data.Adorn

/**
 * Keeps the adorn, which may be null, and its page index as Compose state.
 */
class AdornSelection(
    item: Adorn? = null,
    selectedPageIndex: Int = 0
) {
    private val adornState = mutableStateOf(item)

    private val indexState = mutableStateOf(selectedPageIndex)

    val adorn: Adorn? get() = adornState.value
    val index: Int get() = indexState.value
}
