package app.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

import common.request.Request;
import common.util.BitmapConsumer;

/**
 * A request for a picture at path, decoded to the given width, for the element set with setLayer,
 * which receives the bitmap.
 */
public class BackgroundRequest extends Request {
    private final Context context;
    private final String path;
    private final int width;

    public BackgroundRequest(Context context, String path, int width) {
        this.context = context;
        this.path = path;
        this.width = width;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public void setLayer(BitmapConsumer<Bitmap> layer) {
        setListener(layer);
    }

    /** The picture at path, at most width pixels on its longer side, or null when it can't load. */
    public Bitmap load() {
        if (path == null || path.isEmpty()) return null;
        try {
            return Glide.with(context).asBitmap().load(path).override(width).fitCenter().submit().get();
        } catch (Exception e) {
            return null;
        }
    }
}
