package com.fenvaro.photos.gallery.simple;

/** Layouts of the gallery's simple screens, by the names its code uses. */
public final class GallerySimpleLayoutIds {
    public static final int selectDetailLayout = R.layout.fragment_select_detail;
}
