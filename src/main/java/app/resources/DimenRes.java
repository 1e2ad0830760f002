/*
 * Holds the editor's dimension resource ids as int constants. Each is an id, not a size: the pixel
 * value comes from Resources, for example getDimensionPixelSize, which returns a rounded int, or
 * getDimension, which returns a float.
 */
package app.resources;

import com.fenvaro.camera5.R;

/**
 * Bar heights of the editor screen.
 */
public final class DimenRes {
    public static final int topBarHeight = R.dimen.editor_activity_top_bar_height;
    public static final int bottomBarHeight = R.dimen.editor_activity_bottom_bar_height;
    public static final int editorBarHeight = R.dimen.editor_activity_editor_bar_height;

    // editor panels: names pointing at R
    public static final int circleCoverCornerRadius = R.dimen.circle_cover_corner_radius;
    /**
     * Three cover shapes, circle, plain and poster, each have their own width, height and corner
     * radius ids, so sizing a cover means reading all three ids of the chosen shape.
     */
    public static final int circleCoverHeight = R.dimen.circle_cover_height;
    public static final int circleCoverWidth = R.dimen.circle_cover_width;
    public static final int coverCornerRadius = R.dimen.cover_corner_radius;
    public static final int coverHeight = R.dimen.cover_height;
    public static final int coverWidth = R.dimen.cover_width;
    public static final int curvesHandleSize = R.dimen.curves_handle_size;
    public static final int posterCornerRadius = R.dimen.poster_corner_radius;
    public static final int posterCoverHeight = R.dimen.poster_cover_height;
    public static final int posterCoverWidth = R.dimen.poster_cover_width;

    // editor content: names pointing at R
    public static final int handleSize = R.dimen.ec_handle_size;
    /**
     * borderStrokeWidth, strokeWidth and strokeSize are three separate resources despite their
     * similar names.
     */
    public static final int borderStrokeWidth = R.dimen.ec_border_stroke_width;
    public static final int minSize = R.dimen.ec_min_size;
    public static final int strokeWidth = R.dimen.ec_stroke_width;
    public static final int dashLength = R.dimen.ec_dash_length;
    public static final int shadowWidth = R.dimen.ec_shadow_width;
    public static final int blurRadius = R.dimen.ec_blur_radius;
    public static final int boundsHeight = R.dimen.ec_bounds_height;
    public static final int boundsWidth = R.dimen.ec_bounds_width;
    public static final int crossStroke = R.dimen.ec_cross_stroke;
    public static final int defaultTextSize = R.dimen.ec_default_text_size;
    public static final int dotRadius = R.dimen.ec_dot_radius;
    public static final int gradientWidth = R.dimen.ec_gradient_width;
    public static final int indentUnit = R.dimen.ec_indent_unit;
    public static final int strokeSize = R.dimen.ec_stroke_size;
    /**
     * touchRadius is its own resource, separate from handleSize and dotRadius, so a hit area can
     * differ in size from what is drawn.
     */
    public static final int touchRadius = R.dimen.ec_touch_radius;
    /**
     * collageBorderSmall, collageBorderMedium and collageBorderLarge are three separate ids; any
     * ordering between their sizes comes from the resource values, not from this class.
     */
    public static final int collageBorderSmall = R.dimen.collage_border_small;
    public static final int collageBorderMedium = R.dimen.collage_border_medium;
    public static final int collageBorderLarge = R.dimen.collage_border_large;
    public static final int typePanelSlideDistance = R.dimen.ep_type_panel_slide_distance;
    public static final int cornerRadius = R.dimen.ep_corner_radius;
    public static final int freeBackgroundHeight = R.dimen.ep_free_background_height;
    public static final int freeBackgroundWidth = R.dimen.ep_free_background_width;
    public static final int skin_brush_radius = R.dimen.ep_skin_brush_radius;
    /**
     * iconSize is the only id here taken from the text_editor_ resources.
     */
    public static final int iconSize = R.dimen.text_editor_icon_size;
}
