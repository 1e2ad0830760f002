package com.fenvaro.camera.core;

/** Colour state list ids of the camera screen's view-based top bar. */
public final class CameraColors {
    public static final int GIFT_TINT = R.color.camera_ui_gift_tint;

    private CameraColors() {
    }
}
