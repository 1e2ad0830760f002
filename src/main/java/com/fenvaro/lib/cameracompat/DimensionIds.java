package com.fenvaro.lib.cameracompat;

import com.fenvaro.camera.core.R;

/** Dimensions of the camera compat views. */
final class DimensionIds {
    static final int swipeThreshold = R.dimen.camera_swipe_threshold;

    private DimensionIds() {
    }
}
