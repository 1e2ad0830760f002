package gallery;

import com.fenvaro.photos.gallery.simple.R;

/** Layouts of the album list's rows, by the names its adapter uses. */
public final class GalleryLayouts {
    public static final int albumItem = R.layout.select_album_item;
    public static final int otherAlbumItem = R.layout.select_album_item;
    public static final int albumPlaceholder = R.layout.album_placeholder_item;
    public static final int albumHeader = R.layout.album_header_item;
}
