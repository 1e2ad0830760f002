/*
 * Draws a square for the current hue, running from white to full colour left to right and fading
 * to black downward, with a ring marking the chosen point. The marker is held as the fractions
 * moveX and moveY, and getColor combines them with the hue into a colour. A touch and setHue both
 * report to the listener through a fresh ColorItem that carries the colour, the hue and the marker
 * position. setInit restores all three without reporting.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import editor.ColorItem;

/**
 * Saturation (left to right) and brightness (top to bottom) square for one hue. A touch moves the
 * marker and reports the colour under it with the hue and the marker's position (fractions 0..1).
 */
public class EditorColorPickerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float hue;
    /**
     * Starts at the right edge and the top, which is full saturation and full brightness.
     */
    private float moveX = 1f;
    private float moveY;
    private OnEditorColorChangedListener listener;

    public interface OnEditorColorChangedListener {
        void onColorChanged(int color, ColorItem update);
    }

    public EditorColorPickerView(Context context) {
        this(context, null);
    }

    public EditorColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(Color.WHITE);
        markerPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnEditorColorChangedListener(OnEditorColorChangedListener listener) {
        this.listener = listener;
    }

    /** Shows the colour's hue and puts the marker where it was picked. */
    public void setInit(ColorItem item) {
        hue = item.getHue();
        moveX = item.getMoveX();
        moveY = item.getMoveY();
        invalidate();
    }

    /** A new hue: the colour under the marker changes and is reported. */
    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
        report();
    }

    public int getColor() {
        // Brightness runs opposite to moveY: a marker 25 % down gives a value of 0.75.
        return Color.HSVToColor(new float[]{hue, moveX, 1f - moveY});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) return;
        // A horizontal white-to-hue gradient is drawn first. A vertical transparent-to-black
        // gradient drawn over it darkens the square toward the bottom.
        paint.setShader(new LinearGradient(0, 0, w, 0, Color.WHITE, Color.HSVToColor(new float[]{hue, 1f, 1f}), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        // The ring's radius is four stroke widths.
        canvas.drawCircle(moveX * w, moveY * h, markerPaint.getStrokeWidth() * 4, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) return false;
        // Clamped to 0..1, so a drag past the edges keeps the marker on the square. At x 150 in a
        // 300 px view, moveX is 0.5.
        moveX = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        moveY = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        invalidate();
        report();
        return true;
    }

    private void report() {
        if (listener == null) return;
        ColorItem item = new ColorItem();
        item.setColor(getColor());
        item.setHue(hue);
        item.setMoveX(moveX);
        item.setMoveY(moveY);
        listener.onColorChanged(item.getColor(), item);
    }
}
