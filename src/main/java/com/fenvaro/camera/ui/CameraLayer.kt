package com.fenvaro.camera.ui

/**
 * Slot ids of the camera screen's layers, subcomposed by CameraScaffoldMeasure.
 */
enum class CameraLayer {
    TopMenuBar,
    BottomBar,
    ViewFinder,
    InterLayer,
    CoverLayer,
    ClickLayer,
    LocalAdornLayer,
    CamEditorLayer
}
