package com.fenvaro.photos.selrolia;

import com.fenvaro.camera.core.R;

/**
 * Attribute indexes of a LUT filter element.
 */
final class Styleable {
    static final int[] LutFilter = R.styleable.LutFilter;
    static final int LutFilter_id = R.styleable.LutFilter_lutId;
    static final int LutFilter_groupId = R.styleable.LutFilter_lutGroupId;
    static final int LutFilter_groupDefaultValue = R.styleable.LutFilter_lutGroupDefaultValue;
    static final int LutFilter_name = R.styleable.LutFilter_lutName;
    static final int LutFilter_groupName = R.styleable.LutFilter_lutGroupName;
    static final int LutFilter_title = R.styleable.LutFilter_lutTitle;
    static final int LutFilter_icon = R.styleable.LutFilter_lutIcon;
    static final int LutFilter_table = R.styleable.LutFilter_lutTable;

    private Styleable() {
    }
}
