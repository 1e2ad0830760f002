/*
 * Keeps the camera top bar's resource ids as plain int constants, copied from the generated R
 * class when the class loads, so other code refers to them by these short names.
 */
package com.fenvaro.camera.core;

/** View ids of the camera screen's view-based top bar. */
public final class AppId {
    public static final int CONTAINER = R.id.camera_top_bar_container;
    public static final int GIFT_ICON = R.id.gift_icon;
    public static final int GIFT_PIN_ICON = R.id.gift_pin_icon;
    public static final int appBarExpand = R.id.app_bar_expand;
    public static final int previewReady = R.id.preview_ready;
    public static final int recordingStopped = R.id.recording_stopped;
    public static final int captureDone = R.id.capture_done;
    public static final int flashChanged = R.id.flash_changed;
    public static final int faceDetected = R.id.face_detected;
    public static final int giftSwitch = R.id.gift_switch;

    /**
     * No instances; only the constants are used.
     */
    private AppId() {
    }
}
