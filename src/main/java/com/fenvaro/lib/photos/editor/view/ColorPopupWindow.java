/*
 * Shows a bottom popup for picking a colour, made of a hue wheel and a colour picker. Wheel
 * changes pass their hue to the picker, and picker changes are stored as currentColor and
 * forwarded at once to the ColorPickListener given through setListener. The confirm button reports
 * currentColor to the listener and dismisses, while the close button only dismisses. An optional
 * initial ColorItem seeds both views, and the WHITE theme recolours the background and both
 * buttons.
 */
package com.fenvaro.lib.photos.editor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import device.navigation.BitmapLoader;
import app.editor.EditorCallback;
import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.StyleRes;
import app.resources.ViewIds;

import com.fenvaro.lib.photos.editor.widget.EditorColorPickerView;
import com.fenvaro.lib.photos.editor.widget.EditorColorWheelView;

import editor.ColorItem;

public class ColorPopupWindow extends PopupWindow implements View.OnClickListener {
    private final String TAG = "ColorPopup";
    private Context context;
    private EditorColorPickerView pickerView;
    private EditorColorWheelView wheelView;
    private AppCompatImageView closeButton, confirmButton;
    private ColorPickListener listener;
    private ColorItem initialColor;
    private LinearLayout previewLayout;
    private View contentView;
    private EditorCallback.ViewMode theme = EditorCallback.ViewMode.DEFAULT;
    /**
     * currentColor starts at 0 and changes only when the picker reports a colour, so confirming
     * before any change reports 0; iconColor and highlightColor keep these defaults except in the
     * WHITE theme.
     */
    private int currentColor, iconColor = 0xff000000, highlightColor = 0xffffffff;

    public ColorPopupWindow(Context context, ColorItem initial, EditorCallback.ViewMode theme) {
        super(context);
        this.context = context;
        this.initialColor = initial;
        this.theme = theme;

        // 加载布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout size is not applied; the popup's width
        // and height are set explicitly below.
        contentView = inflater.inflate(LayoutIds.colorPopup, null);
        // 设置布局
        setContentView(contentView);
        //设置外点可点击,focusable才能接收到返回按键的触摸事件
        setFocusable(true);
        setOutsideTouchable(true);
        //更新状态
        update();
        // 设置弹窗宽度和高度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Fixed height of 307 dp converted to pixels for the device density; the width fills the
        // screen.
        setHeight(BitmapLoader.dpToPx(context, 307.0F));
        // An empty ColorDrawable gives the popup a transparent but non-null background, which
        // older platform versions need before outside touches dismiss it.
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(StyleRes.popupAnimation);

        // 初始化颜色选择器
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        previewLayout = contentView.findViewById(ViewIds.colorPopupRoot);
        closeButton = contentView.findViewById(ViewIds.closeButton);
        confirmButton = contentView.findViewById(ViewIds.confirmButton);

        pickerView = contentView.findViewById(ViewIds.colorPicker);
        wheelView = contentView.findViewById(ViewIds.colorWheel);

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Every picker change, with its ColorItem, goes through notifyColorChanged.
        pickerView.setOnEditorColorChangedListener((color, update) -> {
            notifyColorChanged(color, update);
        });

        wheelView.setOnEditorColorChangedListener(hue -> {
            applyHue(hue);
        });

        // With no initial colour both views keep their own defaults and currentColor stays 0.
        if (initialColor != null) {
            wheelView.setHue(initialColor.getHue());
            pickerView.setInit(initialColor);
        }

        if (theme == EditorCallback.ViewMode.WHITE){
            iconColor = context.getResources().getColor(ColorRes.whiteForeground);
            highlightColor = context.getResources().getColor(ColorRes.whiteBackground);
            previewLayout.setBackgroundColor(highlightColor);
            confirmButton.setColorFilter(iconColor);
            closeButton.setColorFilter(iconColor);
        }
    }

    /**
     * 颜色改变通知
     * @param color 颜色
     * @param update 颜色数据
     */
    private void notifyColorChanged(int color, ColorItem update) {
        // Stored even with no listener, so a listener set later still confirms the last picked
        // colour.
        currentColor = color;
        if (listener != null) {
            listener.onColorChanged(color, update);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.closeButton) {
            dismiss();
        }else if (id == ViewIds.confirmButton) {
            if (listener != null) {
                // The confirmed colour is sent before dismiss, and only when a listener is set.
                listener.onConfirm(currentColor);
            }
            dismiss();
        }
    }

    /**
     * 应用 Hue
     * @param hue Hue
     */
    private void applyHue(float hue) {
        pickerView.setHue(hue);
    }

    /**
     * 设置颜色监听
     * @param listener 监听
     */
    public void setListener(ColorPickListener listener) {
        this.listener = listener;
    }

    /**
     * Both show at the bottom with no offset; show() takes its window token from the activity's
     * decor view when the context is an activity, showAt() from the anchor.
     */
    public void show() {
        View parent = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : contentView;
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void showAt(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 颜色选取监听
     */
    public interface ColorPickListener {
        void onConfirm(int color);

        void onColorChanged(int color, ColorItem update);
    }
}
