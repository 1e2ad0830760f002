package com.fenvaro.camera.ui

/**
 * Which panel the camera screen's bottom area shows: the main controls, or one of the beauty,
 * filter and sticker panels.
 */
enum class BottomState {
    Main,
    Beauty,
    Filter,
    Sticker
}
