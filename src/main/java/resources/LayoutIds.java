package resources;

import com.fenvaro.photos.gallery.simple.R;

/** Layouts of the gallery's media detail screen, by the names its code uses. */
public final class LayoutIds {
    public static final int mediaDetailBottomControlBar = R.layout.detail_bottom_control_bar;
}
