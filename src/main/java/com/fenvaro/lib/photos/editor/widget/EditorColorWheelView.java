/*
 * Draws a horizontal rainbow strip with a thin white bar at the current hue. A touch sets the hue
 * from the finger's x position and reports it, while setHue only moves the bar.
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

/** A hue strip (0..360 from left to right); a touch picks the hue under it and reports it. */
public class EditorColorWheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float hue;
    private OnEditorColorChangedListener listener;

    public interface OnEditorColorChangedListener {
        void onHueChanged(float hue);
    }

    public EditorColorWheelView(Context context) {
        this(context, null);
    }

    public EditorColorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(Color.WHITE);
        markerPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnEditorColorChangedListener(OnEditorColorChangedListener listener) {
        this.listener = listener;
    }

    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }

    public float getHue() {
        return hue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) return;
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            // Seven stops 60 degrees apart. The seventh, at 360 degrees, is red again, so the
            // strip starts and ends on red.
            colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        // Maps the hue back to x: hue 90 in a 400 px strip puts the 4 px wide bar at 100 px.
        float x = hue / 360f * w;
        canvas.drawRect(x - 2, 0, x + 2, h, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With zero width the fraction below would divide by zero, so the touch is declined
        // instead.
        if (getWidth() == 0) return false;
        // The x fraction is clamped to 0..1 before scaling, so touches past either end give 0 or
        // 360. x 100 in a 400 px strip gives 90.
        hue = Math.max(0f, Math.min(1f, event.getX() / getWidth())) * 360f;
        invalidate();
        if (listener != null) {
            listener.onHueChanged(hue);
        }
        return true;
    }
}
