package com.fenvaro.lib.photos.editor.view;

import android.app.Activity;

import app.editor.EditorCallback;
import app.resources.StringResIds;

/**
 * Asks whether to keep the changes made in a panel before it closes: confirm calls the listener,
 * cancel dismisses.
 */
public class CollageLayerBase extends EditorDialog {
    private final EditorCallback.ViewMode theme;

    public CollageLayerBase(Activity activity, EditorCallback.ViewMode theme) {
        super(activity, activity.getString(StringResIds.applyChangesQuestion));
        this.theme = theme;
    }

    public EditorCallback.ViewMode getTheme() {
        return theme;
    }
}
