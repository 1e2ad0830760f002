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
    public static final int circleCoverHeight = R.dimen.circle_cover_height;
    public static final int circleCoverWidth = R.dimen.circle_cover_width;
    public static final int coverCornerRadius = R.dimen.cover_corner_radius;
    public static final int coverHeight = R.dimen.cover_height;
    public static final int coverWidth = R.dimen.cover_width;
    public static final int curvesHandleSize = R.dimen.curves_handle_size;
    public static final int posterCornerRadius = R.dimen.poster_corner_radius;
    public static final int posterCoverHeight = R.dimen.poster_cover_height;
    public static final int posterCoverWidth = R.dimen.poster_cover_width;
}
