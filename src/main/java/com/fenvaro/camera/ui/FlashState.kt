/*
 * Wraps a lens facing, an integer flash mode and an untyped flash value in Compose state; only the
 * mode and the value are read back.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.mutableStateOf

class FlashState(
    flashType: LensFacing,
    flashMode: Int,
    flashValue: Any,
) {
    private val flashType = mutableStateOf(flashType)

    private val flashMode = mutableStateOf(flashMode)

    private val flashValue = mutableStateOf(flashValue)

    /** The flash mode, e.g. 4 for the back flash on. */
    val type: Int get() = flashMode.value

    fun getFlashMode() = flashMode.value

    /**
     * Returned as Any, so callers must cast it.
     */
    fun getFlashValue() = flashValue.value
}
