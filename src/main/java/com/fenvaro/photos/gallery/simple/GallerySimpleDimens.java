package com.fenvaro.photos.gallery.simple;

/**
 * Dimensions of the gallery's dialogs.
 */
public final class GallerySimpleDimens {
    public static final int dialogWidth = R.dimen.gallery_dialog_width;
}
