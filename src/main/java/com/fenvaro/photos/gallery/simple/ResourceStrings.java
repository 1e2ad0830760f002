package com.fenvaro.photos.gallery.simple;

/**
 * Strings of the gallery's dialogs and toasts.
 */
public final class ResourceStrings {
    public static final int permission_dialog_message = R.string.permission_dialog_message;
    public static final int toast_max_select_count = R.string.toast_max_select_count;
    public static final int toast_message = R.string.toast_message;
    public static final int checkTitle = R.string.check_dialog_title;
    public static final int title = R.string.delete_dialog_title;
    public static final int checkMessage = R.string.check_dialog_message;
}
