/*
 * Reads a preference XML resource with a pull parser, creating one CameraPreference per start tag
 * by reflection and attaching each to the innermost open group. getPreferenceGroup then binds the
 * finished tree to the data store and passes it to initPreference, which subclasses override to
 * remove or fill preferences for one camera. The context given at construction supplies the
 * resources and is handed to every created preference.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.preference.PreferenceDataStore;

import com.fenvaro.lib.cameracompat.CameraCapabilities;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.LinkedList;
import java.util.Deque;

/**
 * Builds the camera's preference groups from XML: each element names a CameraPreference class
 * (in full, or by simple name in this package) with a (Context, AttributeSet) constructor. The
 * values live in the given data store.
 */
public class CameraSettings {
    protected final PreferenceDataStore sharedPreferences;
    protected final Context context;

    public CameraSettings(PreferenceDataStore sharedPreferences, Context context) {
        this.sharedPreferences = sharedPreferences;
        this.context = context;
    }

    public PreferenceDataStore getSharedPreferences() {
        return sharedPreferences;
    }

    public Context getContext() {
        return context;
    }

    /** Inflates the group of this XML resource and fits it to the camera. */
    public PreferenceGroup getPreferenceGroup(int xmlRes, int cameraId, CameraCapabilities capabilities) {
        PreferenceGroup group = inflate(xmlRes);
        // The children were added while the root had no store yet, so this call, which
        // PreferenceGroup passes down to every child, binds the whole tree; it comes before
        // initPreference so that code sees preferences already bound to the store.
        group.setDataStore(sharedPreferences);
        initPreference(group, cameraId, capabilities);
        return group;
    }

    /** Removes or fills preferences for the camera; the base keeps the group as inflated. */
    public void initPreference(PreferenceGroup group, int cameraId, CameraCapabilities capabilities) {
    }

    private PreferenceGroup inflate(int xmlRes) {
        PreferenceGroup root = null;
        // Holds one entry per open XML element: the group for a group element and null for a leaf,
        // so each END_TAG pops exactly its own entry; LinkedList is used because it accepts those
        // null entries.
        Deque<PreferenceGroup> parents = new LinkedList<>();
        try (XmlResourceParser parser = context.getResources().getXml(xmlRes)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    CameraPreference<?> preference = create(parser.getName(), attrs);
                    // The first element has no enclosing element; every later one is added to the
                    // element on top of the stack.
                    if (!parents.isEmpty()) {
                        parents.peek().addChild(preference);
                    }
                    if (preference instanceof PreferenceGroup) {
                        // Only the first group becomes the root, so a file shaped as a group
                        // holding a CheckablePreference returns that group with one child.
                        if (root == null) {
                            root = (PreferenceGroup) preference;
                        }
                        parents.push((PreferenceGroup) preference);
                    } else {
                        parents.push(null);
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    parents.pop();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Parse and read errors are rethrown unchecked, so callers of getPreferenceGroup
            // handle no checked exception.
            throw new IllegalArgumentException("Bad camera preference xml", e);
        }
        if (root == null) {
            throw new IllegalArgumentException("No camera preference group in the xml");
        }
        return root;
    }

    private CameraPreference<?> create(String name, AttributeSet attrs) {
        // A name without a dot is looked up in this package, so "CheckablePreference" resolves to
        // com.fenvaro.lib.cameracompat.preferences.CheckablePreference, while a dotted name is
        // used as written.
        String className = name.indexOf('.') < 0 ? CameraSettings.class.getPackage().getName() + "." + name : name;
        try {
            // getConstructor finds only a public (Context, AttributeSet) constructor; an unknown
            // class, a missing constructor or an exception thrown inside the constructor all
            // surface as IllegalArgumentException.
            Constructor<?> constructor = Class.forName(className).getConstructor(Context.class, AttributeSet.class);
            return (CameraPreference<?>) constructor.newInstance(context, attrs);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create camera preference " + name, e);
        }
    }
}
