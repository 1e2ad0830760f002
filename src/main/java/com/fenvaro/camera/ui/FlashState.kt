package com.fenvaro.camera.ui

import androidx.compose.runtime.mutableStateOf

/**
 * Values live in Compose state, so composables reading them recompose on change.
 */
internal class FlashState(
    flashType: LensFacing,
    flashMode: Int,
    flashValue: Any,
) {
    private val flashType = mutableStateOf(flashType)

    private val flashMode = mutableStateOf(flashMode)

    private val flashValue = mutableStateOf(flashValue)

    fun getFlashMode() = flashMode.value

    fun getFlashValue() = flashValue.value
}
