/*
 * Re-exports string resource ids as int constants for the permission dialog, toasts, the check,
 * delete and rename dialogs, and playback errors; callers resolve them through a Context.
 */
package com.fenvaro.photos.gallery.simple;

/**
 * Strings of the gallery's dialogs and toasts.
 */
public final class ResourceStrings {
    /**
     * This field and the next two keep their resource names; from checkTitle on, each field
     * carries a shorter name than its resource.
     */
    public static final int permission_dialog_message = R.string.permission_dialog_message;
    public static final int toast_max_select_count = R.string.toast_max_select_count;
    public static final int toast_message = R.string.toast_message;
    public static final int checkTitle = R.string.check_dialog_title;
    /**
     * title is the delete dialog's title, beside checkTitle for the check dialog.
     */
    public static final int title = R.string.delete_dialog_title;
    public static final int checkMessage = R.string.check_dialog_message;
    public static final int deleteDialogText = R.string.gallery_delete_dialog_text;
    public static final int renameTitle = R.string.gallery_rename_title;
    public static final int invalidFileName = R.string.gallery_invalid_file_name;
    public static final int fileAlreadyExists = R.string.gallery_file_already_exists;
    public static final int playbackError = R.string.gallery_playback_error;
    public static final int progressiveError = R.string.gallery_progressive_error;
    public static final int selectedCountTitle = R.string.gallery_selected_count_title;
}
