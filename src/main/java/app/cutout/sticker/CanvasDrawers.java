package app.cutout.sticker;

import android.graphics.Canvas;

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
}
