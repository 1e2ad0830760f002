package app.resources;

import com.fenvaro.camera5.R;

/**
 * Dimension resources of the editor, by the names the code uses.
 */
public final class DimenRes {
    private DimenRes() {
    }

    public static final int coverCornerRadius = R.dimen.cover_corner_radius;
    public static final int coverHeight = R.dimen.cover_height;
    public static final int coverWidth = R.dimen.cover_width;
    public static final int posterCornerRadius = R.dimen.poster_corner_radius;
    public static final int posterCoverHeight = R.dimen.poster_cover_height;
    public static final int posterCoverWidth = R.dimen.poster_cover_width;
}
