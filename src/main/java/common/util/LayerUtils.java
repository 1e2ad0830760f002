package common.util;

import android.graphics.Canvas;
import android.view.ScaleGestureDetector;

import gesture.GestureInfo;

/**
 * The shared behaviour of layers: drawing the foreground pass and the two-finger gesture
 * handling, which asks canScale before and notifies a change after.
 */
public final class LayerUtils {
    private LayerUtils() {
    }

    public static boolean isVisible(Layer<?, ?> layer) {
        return layer.isReady();
    }

    /** The layer's second pass, over the content of all layers: its foreground. */
    public static void drawLayer(Layer<?, ?> layer, Canvas canvas) {
        if (!layer.isVisible()) return;
        int count = canvas.save();
        layer.drawForeground(canvas);
        canvas.restoreToCount(count);
    }

    public static boolean canScale(Layer<?, ?> layer, GestureInfo info) {
        return layer.isReady() && layer.isVisible() && layer.isTouchable();
    }

    /** The end of a rotate/pinch: the layer is redrawn. */
    public static void onScaleEvent(Layer<?, ?> layer, GestureInfo info) {
        layer.notifyChanged();
    }

    public static void handleEvent(Layer<?, ?> layer, GestureInfo info) {
        if (layer.canScale(info) && layer.onScaleUpdate(info)) {
            layer.notifyChanged();
        }
    }

    public static boolean onScaleBegin(Layer<?, ?> layer, ScaleGestureDetector detector) {
        return layer.isReady() && layer.isTouchable();
    }

    public static void onScaleEnd(Layer<?, ?> layer, ScaleGestureDetector detector) {
        layer.notifyChanged();
    }

    public static boolean handleScaleBegin(Layer<?, ?> layer, ScaleGestureDetector detector) {
        return onScaleBegin(layer, detector);
    }

    public static void handleScaleEnd(Layer<?, ?> layer, ScaleGestureDetector detector) {
        onScaleEnd(layer, detector);
    }
}
