package com.fenvaro.camera.ui

import androidx.compose.runtime.mutableStateOf
import com.fenvaro.camera.fa.data.Adorn

/**
 * Keeps the adorn, which may be null, and its index as Compose state.
 */
internal class AdornSelection(
    adorn: Adorn?,
    index: Int
) {
    private val adorn = mutableStateOf(adorn)

    private val index = mutableStateOf(index)

    fun getAdorn() = adorn.value
    fun getIndex() = index.value
}
