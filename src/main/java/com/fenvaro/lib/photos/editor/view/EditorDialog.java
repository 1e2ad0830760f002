/*
 * Shows a full-screen, untitled dialog with a message and two tappable areas. onCreate inflates
 * the layout, sizes the window to the display, binds the views and then sets the message, so the
 * message can only be shown after the dialog is created. Confirm calls the registered listener and
 * leaves the dialog open, while cancel dismisses it.
 */
package com.fenvaro.lib.photos.editor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public class EditorDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private View contentView;
    private LinearLayout confirmLayout;
    private LinearLayout cancelLayout;
    private String message;
    private AppCompatTextView messageView;
    private OnConfirmListener confirmListener;
    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * The views are built in onCreate, not here; the constructor only keeps the message and an
     * inflater for the given context.
     */
    public EditorDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
        inflater = LayoutInflater.from(context);
    }

    private void initData() {
        // A null or empty message leaves the text from the layout unchanged.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    private void initListener() {
        // Must run after setContentView, because it looks the views up in the inflated content.
        confirmLayout = contentView.findViewById(ViewIds.dialog_confirm_layout);
        confirmLayout.setOnClickListener(this);
        cancelLayout = contentView.findViewById(ViewIds.dialog_cancel_layout);
        cancelLayout.setOnClickListener(this);
        messageView = contentView.findViewById(ViewIds.dialog_message);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Confirm does not dismiss the dialog; the listener is expected to close it, and without a
        // listener the tap does nothing.
        if (i == ViewIds.dialog_confirm_layout) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        }
        if (i == ViewIds.dialog_cancel_layout) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = inflater.inflate(LayoutIds.editor_dialog, null);
        // The no-title feature is requested before setContentView, as Android requires window
        // features to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // The window takes the full display width and height in pixels, anchored at the top with
        // no decor padding.
        lp.width = d.widthPixels;
        lp.height = d.heightPixels;
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setAttributes(lp);
        // A touch outside the content cancels the dialog, just as the cancel area does.
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initListener();
        initData();
    }

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
