/*
 * Re-exports two generated R string ids, for a media list update and a reached label length.
 */
package gallery.res;

import com.fenvaro.photos.gallery.simple.R;

/** Texts of the gallery's detail screens. */
public final class GalleryStrings {
    public static final int media_list_updated = R.string.gallery_media_list_updated;
    public static final int label_max_length_reached = R.string.gallery_label_max_length_reached;
}
