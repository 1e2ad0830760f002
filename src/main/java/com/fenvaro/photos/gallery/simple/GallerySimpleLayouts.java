package com.fenvaro.photos.gallery.simple;

/**
 * Layouts of the gallery's dialogs.
 */
public final class GallerySimpleLayouts {
    public static final int messageDialog = R.layout.dialog_message;
    public static final int checkDialog = R.layout.dialog_check;
}
