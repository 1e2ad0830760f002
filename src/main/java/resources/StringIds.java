/*
 * Holds the string ids of the layouts panel: four mode titles (poster, collage, free and
 * splicing), then four bottom-tab titles (layouts, fx, adjust and sticker).
 */
package resources;

import com.fenvaro.camera5.R;

/** Titles of the layouts panel's mode strip and bottom tabs. */
public final class StringIds {
    public static final int layout_poster = R.string.layout_poster;
    public static final int layout_collage = R.string.layout_collage;
    public static final int layout_free = R.string.layout_free;
    public static final int layout_splicing = R.string.layout_splicing;
    public static final int layout_tab_layouts = R.string.layout_tab_layouts;
    public static final int layout_tab_fx = R.string.layout_tab_fx;
    public static final int layout_tab_adjust = R.string.layout_tab_adjust;
    public static final int layout_tab_sticker = R.string.layout_tab_sticker;

    /**
     * Private, so the class is never instantiated and is used only for its static ids.
     */
    private StringIds() {
    }
}
