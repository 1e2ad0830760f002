package com.fenvaro.lib.cameracompat;

/**
 * Resource ids used by the camera compat library.
 */
public final class CompatResIds {

    /**
     * These are literal values, so they do not follow a renumbering of resources.
     */
    public static final int firstResId = 0x7F110001;
    public static final int secondResId = 0x7F110003;
    public static final int thirdResId = 0x7F110004;

}
