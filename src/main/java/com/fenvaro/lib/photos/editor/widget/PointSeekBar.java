/*
 * Draws a row of dots of growing radius along a horizontal line and lets a tap pick one. onDraw
 * and onTouchEvent share pointX, so each dot is hit-tested at the same x where it is drawn. When
 * the finger lifts, the nearest dot becomes selectPosition and is repainted in the select colour.
 * The listener then receives that dot's radius converted from dp to whole pixels.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of dots of growing size on a line; a tap picks the nearest dot, which is drawn in the
 * select colour, and the listener gets that dot's radius in pixels.
 */
public class PointSeekBar extends View {
    /**
     * Radii in dp, smallest first. The array length sets how many dots are laid out and bounds
     * selectPosition.
     */
    private static final float[] POINT_RADII_DP = {3f, 4.5f, 6f, 7.5f, 9f};

    public interface OnPointChangeListener {
        void onPointChanged(int radius);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnPointChangeListener listener;
    private int selectPosition;
    private int selectColor = Color.WHITE;
    private int normalColor = Color.GRAY;

    public PointSeekBar(Context context) {
        this(context, null);
    }

    public PointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setPointSeekBar(OnPointChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectColor(int color) {
        selectColor = color;
        invalidate();
    }

    public void setSelectPosition(int position) {
        // Clamped into 0..length-1, so 7 selects the last dot and -2 the first.
        selectPosition = Math.max(0, Math.min(POINT_RADII_DP.length - 1, position));
        invalidate();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    private float pointX(int i) {
        // The padded width is split into equal cells, one per dot, and each dot sits at its cell's
        // centre. With 500 px and no padding each cell is 100 px, so dot 2 sits at 250.
        float step = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) POINT_RADII_DP.length;
        return getPaddingLeft() + step * (i + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        paint.setColor(normalColor);
        paint.setStrokeWidth(density);
        canvas.drawLine(pointX(0), cy, pointX(POINT_RADII_DP.length - 1), cy, paint);
        for (int i = 0; i < POINT_RADII_DP.length; i++) {
            paint.setColor(i == selectPosition ? selectColor : normalColor);
            canvas.drawCircle(pointX(i), cy, POINT_RADII_DP[i] * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Only the lift picks a dot. Down and move are still consumed by the true returned below,
        // so the lift reaches this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int nearest = 0;
            for (int i = 1; i < POINT_RADII_DP.length; i++) {
                // Strict less-than keeps the lower index when the finger is exactly midway between
                // two dots.
                if (Math.abs(event.getX() - pointX(i)) < Math.abs(event.getX() - pointX(nearest))) {
                    nearest = i;
                }
            }
            setSelectPosition(nearest);
            if (listener != null) {
                // The radius is reported in pixels: at density 2 the third dot gives round(6 * 2)
                // = 12.
                listener.onPointChanged(Math.round(POINT_RADII_DP[nearest] * density));
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
