package app.resources;

import com.fenvaro.camera5.R;

/**
 * Layouts of the editor screen.
 */
public final class LayoutIds {
    public static final int photoEditor = R.layout.photo_editor;
    public static final int layerItem = R.layout.layer_item;
}
