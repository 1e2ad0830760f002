package app.resources;

import com.fenvaro.camera5.R;

/**
 * Drawable resources of the editor, by the names the code uses.
 */
public final class DrawableIds {
    private DrawableIds() {
    }

    public static final int placeholderImage = R.drawable.placeholder_image;
}
