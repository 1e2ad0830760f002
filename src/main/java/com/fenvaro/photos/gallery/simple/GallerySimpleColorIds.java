package com.fenvaro.photos.gallery.simple;

/**
 * 引用资源类
 * 字段名后缀为资源 ID 的十六进制值。
 */
public final class GallerySimpleColorIds {

    /**
     * 0x7f0600a2 is 2130706432 plus 393378, giving 2131099810. The value must match the suffix.
     */
    public static final int colorId7f0600a2 = 2131099810;

    public static final int colorId7f0600e8 = 2131099880;

    /** Background of the video error dialog in the dark theme. */
    public static final int dialogBackgroundDark = colorId7f0600a2;

    /** Background of the video error dialog in the light theme. */
    public static final int dialogBackgroundLight = colorId7f0600e8;
}
