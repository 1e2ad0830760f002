/*
 * Draws a horizontal slider whose value runs from 0 to max and lets a drag set it. Drawing and
 * touch both map between pixels and values through trackStart and trackWidth. These inset the
 * track by the thumb radius, so the thumb stays inside the padded edges. A gesture reports start
 * on down with the value before the touch, a change whenever the clamped value differs, and stop
 * on lift or cancel with the final value.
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
 * A horizontal slider from 0 to max: a track, the filled part up to the progress and a round
 * thumb. A drag moves the progress and reports start, each change and the stop to the listener.
 */
public class TextProgressView extends View {

    public interface SeekBarProgressClickListener {
        void onTextProgressStartTracking(TextProgressView view, int value);

        void onTextProgressChanged(TextProgressView view, int value);

        void onProgressStopTracking(TextProgressView view, int value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private SeekBarProgressClickListener listener;
    /**
     * Stays at least 1 through setMax, so the divisions in onDraw and valueAt never divide by
     * zero.
     */
    private int max = 100;
    private int progress;
    private int progressColor = Color.WHITE;
    private int bgColor = Color.GRAY;
    private int thumbColor = Color.WHITE;

    public TextProgressView(Context context) {
        this(context, null);
    }

    public TextProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setSeekBarProgressClickListener(SeekBarProgressClickListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        // A max below 1 becomes 1. The current progress is re-clamped against the new max, so
        // lowering max from 100 to 40 pulls a progress of 70 down to 40.
        this.max = Math.max(1, max);
        setProgress(progress);
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Clamped into 0..max. Setting progress here sends no listener call; only a drag does.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbColor = color;
        invalidate();
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackWidth() {
        // Never less than 1 px, so a view too narrow for the thumb still gives a non-zero divisor
        // in valueAt.
        return Math.max(1f, getWidth() - getPaddingRight() - thumbRadius() - trackStart());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float start = trackStart();
        float end = start + trackWidth();
        // Thumb centre: with start 16, track 200 and progress 25 of 100, it sits at 16 + 50 = 66.
        float x = start + trackWidth() * progress / max;
        paint.setStrokeWidth(2 * density);
        paint.setColor(bgColor);
        canvas.drawLine(start, y, end, y, paint);
        paint.setColor(progressColor);
        canvas.drawLine(start, y, x, y, paint);
        paint.setColor(thumbColor);
        canvas.drawCircle(x, y, thumbRadius(), paint);
    }

    private int valueAt(float x) {
        // Inverse of the thumb position used in onDraw. x can lie outside the track, so the caller
        // clamps the result.
        return Math.round((x - trackStart()) / trackWidth() * max);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag once it starts on this
                // slider.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    // Start reports the value before this touch moves it.
                    listener.onTextProgressStartTracking(this, progress);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift position is applied first, so the stop call carries the final value.
                moveTo(event.getX());
                if (listener != null) {
                    listener.onProgressStopTracking(this, progress);
                }
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void moveTo(float x) {
        int value = Math.max(0, Math.min(max, valueAt(x)));
        // The listener hears a change only when the rounded value moves, not on every pixel of
        // motion.
        if (value != progress) {
            setProgress(value);
            if (listener != null) {
                listener.onTextProgressChanged(this, value);
            }
        }
    }
}
