package app.resources;

import com.fenvaro.camera5.R;

/**
 * Bar heights of the editor screen.
 */
public final class DimenRes {
    public static final int topBarHeight = R.dimen.editor_activity_top_bar_height;
    public static final int bottomBarHeight = R.dimen.editor_activity_bottom_bar_height;
    public static final int editorBarHeight = R.dimen.editor_activity_editor_bar_height;
}
