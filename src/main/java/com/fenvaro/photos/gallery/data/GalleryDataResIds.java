package com.fenvaro.photos.gallery.data;

/**
 * 引用资源类
 * 字段名后缀为资源 ID 的十六进制值。
 */
public final class GalleryDataResIds {

    /**
     * Must equal 0x7f07018b: 0x7f000000 (2130706432) plus 0x07018b (459147) gives 2131165579.
     */
    public static final int resId7f07018b = 2131165579;

    /** Spacing between grid cells (a dimen). */
    public static final int gridSpacing = resId7f07018b;
}
