package com.fenvaro.camera.core;

/** The camera's preference group XML resources. */
public final class SettingsGroup {
    public static final int DEFAULT = R.xml.camera_preferences;

    private SettingsGroup() {
    }
}
