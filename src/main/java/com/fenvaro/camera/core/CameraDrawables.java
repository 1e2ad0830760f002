package com.fenvaro.camera.core;

/** Drawable ids of the gift switch's two states. */
public final class CameraDrawables {
    public static final int ICON_ON = R.drawable.ic_gift_switch_on;
    public static final int ICON_OFF = R.drawable.ic_gift_switch_off;

    private CameraDrawables() {
    }
}
