package app.layer;

import android.content.Context;

import app.resources.EditorConfig;

/**
 * State of the collage layer the editor hands out through getZoomTool: the border widths, the
 * corner rounding and whether the border is shown.
 */
public class EditState {
    private final Context context;
    private final EditorConfig config;
    private int borderOuter;
    private int borderInner;
    private int borderFillet;
    private boolean borderVisible;

    public EditState(Context context, EditorConfig config) {
        this.context = context;
        this.config = config;
    }

    public int getBorderOuter() {
        return borderOuter;
    }

    public int getBorderInner() {
        return borderInner;
    }

    public int getBorderFillet() {
        return borderFillet;
    }

    public boolean isBorderVisible() {
        return borderVisible;
    }
}
