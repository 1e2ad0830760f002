package app.cutout.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.JsonWriter;

import app.layer.OverlayLayer;
import app.resources.DimenRes;

/**
 * Marks where an element will go: a frame of the default element size, with no content of its own.
 */
public class PlaceholderSticker extends TransformView {
    private final RectF bounds;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlaceholderSticker(OverlayLayer host) {
        super(host);
        // getDimensionPixelSize rounds the dimension values to whole pixels.
        int w = host.getContext().getResources().getDimensionPixelSize(DimenRes.boundsWidth);
        int h = host.getContext().getResources().getDimensionPixelSize(DimenRes.boundsHeight);
        // The bounds start at the origin, so drawContent outlines a w×h rectangle in the item's
        // own coordinates.
        bounds = new RectF(0, 0, w, h);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x80FFFFFF);
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    protected void drawBackground(Canvas canvas) {
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawRect(bounds, paint);
    }

    @Override
    protected void writeExtras(JsonWriter writer) {
    }

    @Override
    protected int getMaxSize() {
        // Returns -1, the same value FreeItem gives when its view has no size.
        return -1;
    }
}
