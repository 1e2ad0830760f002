package n7;

import com.fenvaro.photos.gallery.simple.R;

/** Layouts of the gallery detail screens, by the names their code uses. */
public final class GalleryLayouts {
    public static final int detail_bottom_control_bar = R.layout.detail_bottom_control_bar;
}
