package app.gallery.resources;

import com.fenvaro.photos.gallery.simple.R;

/** Views of the timeline adapter's rows, by the names its code uses. */
public final class GalleryIds {
    public static final int time_line_group_date = R.id.time_line_group_date;
    public static final int time_line_group_select = R.id.time_line_group_select;
    public static final int tv_media_count = R.id.tv_media_count;
    public static final int btn_search = R.id.btn_search;
}
