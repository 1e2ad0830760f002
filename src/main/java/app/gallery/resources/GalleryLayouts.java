package app.gallery.resources;

import com.fenvaro.photos.gallery.simple.R;

/** Layouts of the timeline adapter, by the names its code uses. */
public final class GalleryLayouts {
    public static final int item_time_line_group = R.layout.item_time_line_group;
    public static final int item_time_line_header = R.layout.item_time_line_header;
}
