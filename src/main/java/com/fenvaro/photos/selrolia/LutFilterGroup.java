/*
 * Holds one filter group's settings and its child filters, built either from XML attributes or
 * from a database row. The XML constructor reads id, default value, name, title resource and icon
 * from styled attributes and marks the group as not remoted; the field constructor, used when rows
 * are read, also sets priority and leaves the remoted flag true. cacheDir derives a per-group
 * folder under a luts directory, and addChild tags each added filter with the group name.
 */
package com.fenvaro.photos.selrolia;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Environment;
import android.util.AttributeSet;

import java.io.File;

public final class LutFilterGroup extends AndroidResDataGroup<LutFilter> {
    private final int id;
    private final float defaultValue;
    private final String name;
    private final int titleId;
    private final String titleDefault;
    private String icon;
    /**
     * Stays -1 for groups built from XML; only the field constructor sets it.
     */
    private int priority = -1;
    private String title;

    private boolean removeLater = false;

    /**
     * True by default; only the XML constructor clears it.
     */
    private boolean isRemoted = true;

    public LutFilterGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs, LutStyleable.LUT_FILTER_GROUP, 0, 0);

        // Missing attributes fall back to id -1 and default value 0.5; a missing title leaves
        // titleId 0 and titleDefault empty instead of resolving a string.
        int idValue = a.getInteger(LutStyleable.LUT_FILTER_GROUP_ID, -1);
        float value = a.getFloat(LutStyleable.LUT_FILTER_GROUP_DEFAULT_VALUE, 0.5f);
        String name = a.getNonResourceString(LutStyleable.LUT_FILTER_GROUP_NAME);
        int titleId = a.getResourceId(LutStyleable.LUT_FILTER_GROUP_TITLE, 0);
        String titleDefault = titleId != 0 ? context.getString(titleId) : "";
        String icon = a.getNonResourceString(LutStyleable.LUT_FILTER_GROUP_ICON);

        // Recycled once every value is read; the TypedArray must not be used after this.
        a.recycle();

        this.id = idValue;
        this.defaultValue = value;
        this.name = name;
        this.titleId = titleId;
        this.titleDefault = titleDefault;
        this.icon = icon;

        isRemoted = false;
    }

    public LutFilterGroup(int id, float defaultValue, String name, int titleId, String titleDefault, String icon, int priority) {
        super(null, null);
        this.id = id;
        this.defaultValue = defaultValue;
        this.name = name;
        this.titleId = titleId;
        this.titleDefault = titleDefault;
        this.icon = icon;
        this.priority = priority;
    }

    public String cacheDir(Context context) {

        String cacheDir;
        // Prefers the app's external Downloads dir when storage is mounted, then the external
        // cache dir, then the internal cache; each path ends in /luts/ plus name, so a null name
        // gives a folder named null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)  && context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
            File pictureFilter = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (pictureFilter != null) {
                cacheDir = pictureFilter.getPath() + "/luts/" + name;
            } else {
                File catchFile = context.getExternalCacheDir();
                if (catchFile != null) {
                    cacheDir = catchFile.getPath() + "/luts/" + name;
                } else {
                    cacheDir = context.getCacheDir().getPath() + "/luts/" + name;
                }
            }
        } else {
            File catchFile = context.getExternalCacheDir();
            if (catchFile != null) {
                cacheDir = catchFile.getPath() + "/luts/" + name;
            } else {
                cacheDir = context.getCacheDir().getPath() + "/luts/" + name;
            }
        }
        return cacheDir;
    }

    @Override
    protected void addChild(LutFilter child) {
        super.addChild(child);
        // Set after the parent adds the child, so each filter added to this group carries the
        // group's name.
        child.setGroupName(name);
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public String getTitle() {
        // Falls back to titleDefault while title is null.
        return title == null ? titleDefault : title;
    }

    public String getTitleDefault() {
        return titleDefault;
    }

    public int getTitleId() {
        return titleId;
    }

    public boolean isRemoted() {
        return isRemoted;
    }

    public boolean isRemoveLater() {
        return removeLater;
    }

    public void setRemoveLater(boolean removeLater) {
        this.removeLater = removeLater;
    }
}
