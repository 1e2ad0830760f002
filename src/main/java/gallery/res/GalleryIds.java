/*
 * Re-exports the generated R ids of the label dialog's text input and its cancel and save views as
 * constants.
 */
package gallery.res;

import com.fenvaro.photos.gallery.simple.R;

/** Views of the detail screens' label dialog. */
public final class GalleryIds {
    public static final int detail_add_label_input = R.id.detail_add_label_input;
    public static final int detail_add_label_cancel = R.id.detail_add_label_cancel;
    public static final int detail_add_label_save = R.id.detail_add_label_save;
}
