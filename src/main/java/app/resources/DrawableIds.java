package app.resources;

import com.fenvaro.camera5.R;

/**
 * Drawables of the editor screen.
 */
public final class DrawableIds {
    public static final int compareIcon = R.drawable.editor_activity_compare;
    public static final int whiteBackground = R.drawable.editor_activity_white_background;

    // editor panels: names pointing at R
    public static final int curvesHandle = R.drawable.curves_handle;
    public static final int placeholderImage = R.drawable.placeholder_image;
}
