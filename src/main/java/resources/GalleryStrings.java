package resources;

import com.fenvaro.photos.gallery.simple.R;

/** Texts of the private album and recycle bin pages, by the names their code uses. */
public final class GalleryStrings {
    public static final int privateTitle = R.string.private_album_title;
    public static final int privateProgress = R.string.private_album_progress;
    public static final int recycleBinTitle = R.string.recycle_bin_title;
    public static final int recycleBinHint = R.string.recycle_bin_hint;
    public static final int restoreProgress = R.string.recycle_bin_restore_progress;
    public static final int deleteProgress = R.string.recycle_bin_delete_progress;
}
