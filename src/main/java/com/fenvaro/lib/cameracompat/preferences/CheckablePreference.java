/*
 * Stores an on/off setting as a boolean under the preference key, falling back to the parsed
 * default when no data store is bound or the key is absent.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.util.AttributeSet;

/** An on/off camera setting; its default is android:defaultValue ("true" or "false"). */
public class CheckablePreference extends CameraPreference<Boolean> {
    public CheckablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Boolean getValue() {
        // Boolean.parseBoolean gives false for null or for any text other than "true" in any case.
        boolean def = Boolean.parseBoolean(defaultValue);
        return getDataStore() == null ? def : getDataStore().getBoolean(getKey(), def);
    }

    @Override
    public void setValue(Boolean value) {
        if (getDataStore() != null) {
            getDataStore().putBoolean(getKey(), value);
        }
    }
}
