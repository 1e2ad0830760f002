package app.gallery.resources;

import com.fenvaro.photos.gallery.simple.R;

/** Texts of the timeline adapter's rows, by the names its code uses. */
public final class GalleryStrings {
    public static final int time_line_group_expanded = R.string.time_line_group_expanded;
    public static final int time_line_group_selected = R.string.time_line_group_selected;
    public static final int time_line_media_count = R.string.time_line_media_count;
}
