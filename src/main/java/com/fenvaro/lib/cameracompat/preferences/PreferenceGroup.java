package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceDataStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A group of camera preferences, itself a preference of the group around it. Its value is the
 * group itself.
 */
public class PreferenceGroup extends CameraPreference<Object> implements Iterable<CameraPreference<?>> {
    private final List<CameraPreference<?>> children = new ArrayList<>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChild(CameraPreference<?> child) {
        children.add(child);
        child.setDataStore(getDataStore());
    }

    public int size() {
        return children.size();
    }

    public CameraPreference<?> get(int index) {
        return children.get(index);
    }

    /** The preference with this key, looked up through the nested groups too; null if none. */
    public CameraPreference<?> findPreference(String key) {
        for (CameraPreference<?> child : children) {
            if (key.equals(child.getKey())) {
                return child;
            }
            if (child instanceof PreferenceGroup) {
                CameraPreference<?> found = ((PreferenceGroup) child).findPreference(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Removes the preference with this key wherever it is nested; false when there is none. */
    public boolean removePreference(String key) {
        Iterator<CameraPreference<?>> iterator = children.iterator();
        while (iterator.hasNext()) {
            CameraPreference<?> child = iterator.next();
            if (key.equals(child.getKey())) {
                iterator.remove();
                return true;
            }
            if (child instanceof PreferenceGroup && ((PreferenceGroup) child).removePreference(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDataStore(PreferenceDataStore dataStore) {
        super.setDataStore(dataStore);
        for (CameraPreference<?> child : children) {
            child.setDataStore(dataStore);
        }
    }

    @Override
    public Object getValue() {
        return this;
    }

    @Override
    public void setValue(Object value) {
    }

    @Override
    public Iterator<CameraPreference<?>> iterator() {
        return children.iterator();
    }
}
