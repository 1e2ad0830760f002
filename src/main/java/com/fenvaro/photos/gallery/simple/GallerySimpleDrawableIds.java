package com.fenvaro.photos.gallery.simple;

/** Drawables of the gallery's simple screens, by the names its code uses. */
public final class GallerySimpleDrawableIds {
    public static final int checkIcon = R.drawable.select_check_icon;
}
