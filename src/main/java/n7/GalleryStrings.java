package n7;

import com.fenvaro.photos.gallery.simple.R;

/** Texts of the gallery's album select bar, by the names its code uses. */
public final class GalleryStrings {
    public static final int mark_top = R.string.album_mark_top;
    public static final int cancel_mark_top = R.string.album_cancel_mark_top;
}
