/*
 * Carries one sticker's data and the size its picture should be drawn at. The drawable consumer
 * given to setLayer becomes the Request's own listener.
 */
package app.asset;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.data.StickerData;
import common.request.Request;
import common.util.BitmapConsumer;

/**
 * A request for a sticker's picture, for the sticker set with setLayer, which receives the
 * drawable.
 */
public class AssetRequest extends Request {
    private final Context context;
    private final StickerData data;
    /**
     * Both stay -1 until setSize is called.
     */
    private int width = -1;
    private int height = -1;

    public AssetRequest(Context context, StickerData data) {
        this.context = context;
        this.data = data;
    }

    public StickerData getData() {
        return data;
    }

    public void setLayer(BitmapConsumer<Drawable> layer) {
        setListener(layer);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
