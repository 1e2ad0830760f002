/*
 * Copies view ids of the gallery's generated R class into constants under the names the gallery
 * detail code uses. Each field holds only its R.id value, and the names match the R names one for
 * one.
 */
package n7;

import com.fenvaro.photos.gallery.simple.R;

/** Views of the gallery detail bottom bar, by the names its code uses. */
public final class GalleryIds {
    /**
     * A view renamed or removed in its layout makes the matching R.id, and so the field here, fail
     * to compile.
     */
    public static final int bottom_control_favorite = R.id.bottom_control_favorite;
    public static final int bottom_control_favorite_icon = R.id.bottom_control_favorite_icon;
    public static final int bottom_control_recover = R.id.bottom_control_recover;
    public static final int bottom_control_decrypt = R.id.bottom_control_decrypt;
    /**
     * This layout and icon pair goes with the screen_flip drawable of GalleryDrawables.
     */
    public static final int screen_flip_layout = R.id.screen_flip_layout;
    public static final int screen_flip_icon = R.id.screen_flip_icon;
    public static final int select_rename_view = R.id.select_rename_view;
    public static final int select_delete_view = R.id.select_delete_view;
    public static final int select_mark_top_view = R.id.select_mark_top_view;
    public static final int select_rename_layout = R.id.select_rename_layout;
    public static final int select_delete_layout = R.id.select_delete_layout;
    public static final int select_mark_top_layout = R.id.select_mark_top_layout;
}
