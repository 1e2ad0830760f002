package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * A camera setting with a list of values, each with a title and an icon (android:entries,
 * android:entryValues and the drawable array named by the "icons" attribute). The value is stored
 * under the key, or under the key set by setTrueKey.
 */
public class IconListPreference extends CameraPreference<String> {
    private CharSequence[] entries = new CharSequence[0];
    private CharSequence[] entryValues = new CharSequence[0];
    private CharSequence[] extraEntries = new CharSequence[0];
    private int[] icons = new int[0];
    private String trueKey;
    /** The value chosen here last: the data store may still be writing it in the background. */
    private String chosenValue;
    private boolean chosen;
    private Object chosenStore;

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null) {
            return;
        }
        Resources res = context.getResources();
        int entriesRes = attrs.getAttributeResourceValue(ANDROID_NS, "entries", 0);
        if (entriesRes != 0) {
            entries = res.getTextArray(entriesRes);
        }
        int valuesRes = attrs.getAttributeResourceValue(ANDROID_NS, "entryValues", 0);
        if (valuesRes != 0) {
            entryValues = res.getTextArray(valuesRes);
        }
        int iconsRes = attrs.getAttributeResourceValue(null, "icons", 0);
        if (iconsRes != 0) {
            TypedArray array = res.obtainTypedArray(iconsRes);
            icons = new int[array.length()];
            for (int i = 0; i < icons.length; i++) {
                icons[i] = array.getResourceId(i, 0);
            }
            array.recycle();
        }
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    public CharSequence[] getExtraEntries() {
        return extraEntries;
    }

    public void setExtraEntries(CharSequence[] extraEntries) {
        this.extraEntries = extraEntries;
    }

    public int[] getIcons() {
        return icons;
    }

    public void setIcons(int[] icons) {
        this.icons = icons;
    }

    /** Stores the value under this key instead of the preference's own. */
    public void setTrueKey(String trueKey) {
        this.trueKey = trueKey;
        chosen = false;
    }

    public String getTrueKey() {
        return trueKey != null ? trueKey : getKey();
    }

    public int size() {
        return entryValues.length;
    }

    @Override
    public String getValue() {
        if (chosen && chosenStore == getDataStore()) {
            return chosenValue;
        }
        return getDataStore() == null ? defaultValue : getDataStore().getString(getTrueKey(), defaultValue);
    }

    @Override
    public void setValue(String value) {
        chosenValue = value;
        chosen = true;
        chosenStore = getDataStore();
        if (getDataStore() != null) {
            getDataStore().putString(getTrueKey(), value);
        }
    }

    /** The index of the current value among the entry values, or -1. */
    public int getValueIndex() {
        String value = getValue();
        if (value != null) {
            for (int i = 0; i < entryValues.length; i++) {
                if (value.contentEquals(entryValues[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setValueIndex(int index) {
        if (index >= 0 && index < entryValues.length) {
            setValue(entryValues[index].toString());
        }
    }
}
