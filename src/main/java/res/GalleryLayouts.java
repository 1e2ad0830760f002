package res;

/** Layouts of the gallery home's pages, by the names their code uses. */
public final class GalleryLayouts {
    public static final int fragmentTimeLine = R.layout.fragment_time_line;
    public static final int privateDetail = R.layout.fragment_private_detail;
    public static final int fragment_time_location = R.layout.fragment_time_location;
    public static final int layout_toolbar_gift_item = R.layout.layout_toolbar_gift_item;
    public static final int pickerActivity = R.layout.activity_gallery_select;
}
