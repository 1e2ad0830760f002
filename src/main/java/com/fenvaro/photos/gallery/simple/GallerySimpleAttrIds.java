package com.fenvaro.photos.gallery.simple;

/**
 * 引用资源类
 * 字段名后缀为资源 ID 的十六进制值。
 */
public final class GallerySimpleAttrIds {

    /**
     * 0x7f0401ac is 2130706432 plus 262572, giving 2130969004. The value must match the suffix.
     */
    public static final int attrId7f0401ac = 2130969004;
    public static final int attrId7f0404e4 = 2130969828;
    public static final int attrId7f040560 = 2130969952;

    /** Colour of the bars of the simple screens. */
    public static final int defaultBarColor = R.attr.galleryDefaultBarColor;

    /** Colour behind the status bar of a full-screen detail screen. */
    public static final int statusBarColor = R.attr.galleryStatusBarColor;
}
