package com.fenvaro.lib.photos.editor.brush;

import android.graphics.Path;

/** The path of the brush stroke being drawn, smoothed through the midpoints of the touch points. */
public class Brush extends Path {
    private float lastX, lastY;
    private boolean started;

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        lastX = x;
        lastY = y;
        started = true;
    }

    @Override
    public void lineTo(float x, float y) {
        if (!started) {
            moveTo(x, y);
            return;
        }
        quadTo(lastX, lastY, (lastX + x) / 2f, (lastY + y) / 2f);
        lastX = x;
        lastY = y;
    }

    @Override
    public void reset() {
        super.reset();
        started = false;
    }
}
