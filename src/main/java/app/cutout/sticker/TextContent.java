package app.cutout.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;

import java.io.IOException;

import app.layer.OverlayLayer;
import app.listener.StickerListener;
import common.util.BitmapConsumer;
import resource.StickerSource;

/**
 * A picture element of a text layer: draws its drawable (a still image or the current frame of an
 * animated one) in its transformed bounds, the drawable's own size.
 */
public class TextContent extends TransformView implements BitmapConsumer<Drawable> {
    private Drawable drawable;
    private final RectF bounds = new RectF();
    private StickerSource source;
    private int index;
    private StickerListener blendProcessor;

    public TextContent(OverlayLayer host, Drawable drawable) {
        super(host);
        this.drawable = drawable;
        bounds.set(0, 0, Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()));
        drawable.setBounds(0, 0, (int) bounds.width(), (int) bounds.height());
    }

    /**
     * An element for a sticker picked from the sticker panel (its position in that list is index);
     * it is empty until the sticker's picture arrives through accept.
     */
    public TextContent(OverlayLayer host, StickerSource source, int index) {
        this(host, new ColorDrawable(Color.TRANSPARENT));
        this.source = source;
        this.index = index;
    }

    @Override
    public void accept(Drawable loaded) {
        if (loaded == null) {
            return;
        }
        // The element keeps its centre on the layer when its picture, and so its size, arrives.
        float[] centre = {bounds.centerX(), bounds.centerY()};
        transformMatrix.mapPoints(centre);
        drawable = loaded;
        bounds.set(0, 0, Math.max(1, loaded.getIntrinsicWidth()), Math.max(1, loaded.getIntrinsicHeight()));
        initializeTransform2();
        setCenterTo(centre[0], centre[1]);
        invalidateView();
    }

    /** Written as one object of the layer's list: the transform, then the sticker's picture. */
    @Override
    public void serialize(JsonWriter out) throws IOException {
        out.beginObject();
        super.serialize(out);
        if (source != null) {
            source.serialize(out);
        }
        out.endObject();
    }

    public StickerSource getSource() {
        return source;
    }

    public int getIndex() {
        return index;
    }

    public StickerListener getBlendProcessor() {
        return blendProcessor;
    }

    public void setBlendProcessor(StickerListener blendProcessor) {
        this.blendProcessor = blendProcessor;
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
