package app.cutout.sticker;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * All three hooks are empty, so calling them has no effect.
 */
final public class CanvasDrawers<Request> {

    public static void drawSticker(StickerCallback sticker, Canvas canvas) {
    }

    public static void onAttach(StickerCallback sticker) {
    }

    public static void onDetach(StickerCallback sticker) {
    }

    /** The edit handle was pressed; the layer's listener hears of it through consumeActionHandle. */
    public static void editLayer(TransformView view) {
    }

    /** Mirrors the view left to right about its centre and records the flip. */
    public static void flipLayer(TransformView view) {
        RectF rect = view.getDisplayRect();
        view.transformMatrix.postScale(-1f, 1f, rect.centerX(), rect.centerY());
        view.setFlip(view.getFlip() == 0 ? 1 : 0);
        view.updateTransform();
        view.invalidateView();
    }

    public static void drawOverlay(TransformView view, Canvas canvas) {
    }
}
