package com.fenvaro.lib.cameracompat;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

/** Builds the reprocess request of a captured frame. */
public interface RequestBuilder {
    CaptureRequest build(CameraDevice device, TotalCaptureResult result, Surface surface);
}
