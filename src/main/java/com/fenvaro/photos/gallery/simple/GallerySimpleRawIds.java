/*
 * Holds two raw resource IDs as literal ints, each named by its own value in hex.
 */
package com.fenvaro.photos.gallery.simple;

/**
 * 引用资源类
 * 字段名后缀为资源 ID 的十六进制值。
 */
public final class GallerySimpleRawIds {

    public static final int rawId7f0e0002 = 2131623938;

    public static final int rawId7f0e0004 = 2131623940;
}
