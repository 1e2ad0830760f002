package app.cutout.sticker;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;

import app.layer.OverlayLayer;

/**
 * A picture element of a text layer: draws its drawable (a still image or the current frame of an
 * animated one) in its transformed bounds, the drawable's own size.
 */
public class TextContent extends TransformView {
    private final Drawable drawable;
    private final RectF bounds = new RectF();

    public TextContent(OverlayLayer host, Drawable drawable) {
        super(host);
        this.drawable = drawable;
        bounds.set(0, 0, Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()));
    }

    /** The drawable the layer list shows for this element. */
    public Drawable getPreviewDrawable() {
        return drawable;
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
        drawable.setBounds(0, 0, (int) bounds.width(), (int) bounds.height());
        drawable.draw(canvas);
    }

    @Override
    protected void writeExtras(JsonWriter writer) {
    }

    @Override
    protected int getMaxSize() {
        return -1;
    }
}
