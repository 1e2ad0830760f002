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

    // editor content: names pointing at R
    public static final int deleteIcon = R.drawable.ec_ic_delete;
    public static final int rotateIcon = R.drawable.ec_ic_rotate;
    public static final int dragIcon = R.drawable.ec_ic_drag;
    public static final int flipIcon = R.drawable.ec_ic_flip;
    public static final int editIcon = R.drawable.ec_ic_edit;
    public static final int tiled_background = R.drawable.ec_tiled_background;
}
