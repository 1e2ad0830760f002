/*
 * Reads a setting's key, title, icon, enabled flag and default value from android: attributes
 * once, in the constructor, and keeps them final. Subclasses supply the typed getValue and
 * setValue. The data store is given later through setDataStore and is null until then.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceDataStore;

/**
 * One camera setting read from a preference XML: its key, title, icon and default value. The
 * value is kept in the PreferenceDataStore the settings hand to it.
 */
public abstract class CameraPreference<T> {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Context context;
    private final String key;
    private final CharSequence title;
    private final int singleIcon;
    private final boolean enable;
    protected final String defaultValue;
    private PreferenceDataStore dataStore;

    public CameraPreference(Context context, AttributeSet attrs) {
        this.context = context;
        // Read as a literal value, unlike title and defaultValue, which go through readText.
        this.key = attrs == null ? null : attrs.getAttributeValue(ANDROID_NS, "key");
        this.title = readText(context, attrs, "title");
        // 0 means no icon, which is also the result when attrs is null.
        this.singleIcon = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "icon", 0);
        this.enable = attrs == null || attrs.getAttributeBooleanValue(ANDROID_NS, "enabled", true);
        CharSequence def = readText(context, attrs, "defaultValue");
        // Kept as a String whatever T is. A resource reference is first turned into its text.
        this.defaultValue = def == null ? null : def.toString();
    }

    static CharSequence readText(Context context, AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        int res = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
        if (res != 0) {
            return context.getText(res);
        }
        return attrs.getAttributeValue(ANDROID_NS, name);
    }

    public Context getContext() {
        return context;
    }

    public String getKey() {
        return key;
    }

    public CharSequence getTitle() {
        return title;
    }

    public int getSingleIcon() {
        return singleIcon;
    }

    /** Whether the setting is offered at all (android:enabled, true when absent). */
    public boolean isEnable() {
        return enable;
    }

    public PreferenceDataStore getDataStore() {
        return dataStore;
    }

    public void setDataStore(PreferenceDataStore dataStore) {
        this.dataStore = dataStore;
    }

    public abstract T getValue();

    public abstract void setValue(T value);
}
