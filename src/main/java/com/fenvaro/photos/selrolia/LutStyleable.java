package com.fenvaro.photos.selrolia;

import com.fenvaro.camera.core.R;

/**
 * Attribute indexes of a LUT filter group element.
 */
final class LutStyleable {
    static final int[] LUT_FILTER_GROUP = R.styleable.LutFilterGroup;
    static final int LUT_FILTER_GROUP_ID = R.styleable.LutFilterGroup_lutGroupId;
    static final int LUT_FILTER_GROUP_DEFAULT_VALUE = R.styleable.LutFilterGroup_lutGroupDefaultValue;
    static final int LUT_FILTER_GROUP_NAME = R.styleable.LutFilterGroup_lutGroupName;
    static final int LUT_FILTER_GROUP_TITLE = R.styleable.LutFilterGroup_lutGroupTitle;
    static final int LUT_FILTER_GROUP_ICON = R.styleable.LutFilterGroup_lutGroupIcon;

    private LutStyleable() {
    }
}
