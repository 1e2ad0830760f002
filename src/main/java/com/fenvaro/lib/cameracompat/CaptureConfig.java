package com.fenvaro.lib.cameracompat;

import android.media.Image;

/** Settings of a still capture. */
public final class CaptureConfig {
    private CaptureConfig() {
    }

    /** Receives each image the zero-shutter-lag queue takes in. */
    public interface ImageQueueListener {
        void onQueueImage(Image image);
    }
}
