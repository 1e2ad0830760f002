/*
 * Declares what a sticker offers its host: a state with change notification, several drawing
 * passes and bounds, along with JSON serialization and scale-gesture callbacks.
 */
package app.cutout.sticker;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;

import json.JsonSerializable;

public interface StickerCallback<Request> extends JsonSerializable<Request>,ScaleGestureDetector.OnScaleGestureListener {

    int getState();

    void onStateChanged(int state);

    void draw(Canvas canvas);

    void drawForeground(Canvas canvas);

    void drawCanvas(Canvas canvas);

    RectF getBounds();
}
