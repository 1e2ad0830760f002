package com.fenvaro.lib.cameracompat;

import java.util.Collection;

/** What an opened camera supports. */
public interface CameraInfo {
    /** The image formats (ImageFormat constants) the camera can output. */
    Collection<Integer> getSupportedFormats();
}
