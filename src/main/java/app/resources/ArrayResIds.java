/*
 * Gathers the cut-out panel's three R.array ids as constants; the private constructor stops
 * instances being made.
 */
package app.resources;

import com.fenvaro.camera5.R;

/**
 * Arrays of the cut-out background panel.
 */
public final class ArrayResIds {
    public static final int editor_cutout_title = R.array.editor_cutout_title;
    public static final int editorStrokeColor = R.array.editor_stroke_color;
    public static final int editorStrokePosition = R.array.editor_stroke_position;

    private ArrayResIds() {
    }
}
