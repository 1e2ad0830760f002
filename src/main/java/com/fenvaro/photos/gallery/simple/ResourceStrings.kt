package com.fenvaro.photos.gallery.simple

/** The gallery's string resources, by the names its code uses. */
object ResourceStrings {
    val title = R.string.gallery_dialog_title
    val checkTitle = R.string.gallery_check_title
    val checkMessage = R.string.gallery_check_message
    val deleteDialogText = R.string.gallery_delete_dialog_text
    val renameTitle = R.string.gallery_rename_title
    val invalidFileName = R.string.gallery_invalid_file_name
    val fileAlreadyExists = R.string.gallery_file_already_exists
    val playbackError = R.string.gallery_playback_error
    val progressiveError = R.string.gallery_progressive_error
    val selectedCountTitle = R.string.gallery_selected_count_title
    val permission_dialog_message = R.string.gallery_permission_dialog_message
    val toast_max_select_count = R.string.gallery_toast_max_select_count
    val toast_message = R.string.gallery_toast_message
}
