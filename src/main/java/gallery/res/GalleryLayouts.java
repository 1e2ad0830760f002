package gallery.res;

import com.fenvaro.photos.gallery.simple.R;

/** Layouts of the detail screens' dialogs. */
public final class GalleryLayouts {
    public static final int dialog_detail_add_label = R.layout.dialog_detail_add_label;
}
