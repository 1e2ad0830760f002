package app.gallery.resources;

import com.fenvaro.photos.gallery.simple.R;

/** Art of the timeline adapter's rows, by the names its code uses. */
public final class GalleryDrawables {
    public static final int time_line_group_select_background = R.drawable.time_line_group_select_background;
}
