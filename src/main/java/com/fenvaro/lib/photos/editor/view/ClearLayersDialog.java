/*
 * Wraps whatever listener is set, so confirming runs it and then dismisses; a null listener still
 * dismisses.
 */
package com.fenvaro.lib.photos.editor.view;

import android.app.Activity;

import app.resources.StringResIds;

/**
 * Asks before all layers are cleared. Unlike its base, confirming also closes the dialog.
 */
public class ClearLayersDialog extends EditorDialog {

    public ClearLayersDialog(Activity activity) {
        super(activity, activity.getString(StringResIds.clearLayersMessage));
    }

    @Override
    public void setOnConfirmListener(final OnConfirmListener confirmListener) {
        super.setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                // Called after the listener returns, so the dialog stays up while the listener
                // runs.
                dismiss();
            }
        });
    }
}
