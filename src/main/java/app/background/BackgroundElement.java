package app.background;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import common.request.Request;
import common.util.BitmapConsumer;

/**
 * A picture for the free-collage background, from a uri or a path, blurred by radius (custom:
 * picked by the user); the layer set with setLayer receives it.
 */
public class BackgroundElement extends Request {
    private final Context context;
    private final String source;
    private final int radius;
    private final boolean custom;

    public BackgroundElement(Context context, Uri uri, int radius, boolean custom) {
        this(context, String.valueOf(uri), radius, custom);
    }

    public BackgroundElement(Context context, String path, int radius, boolean custom) {
        this.context = context;
        this.source = path;
        this.radius = radius;
        this.custom = custom;
    }

    public String getSource() {
        return source;
    }

    public int getRadius() {
        return radius;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setLayer(BitmapConsumer<Drawable> layer) {
        setListener(layer);
    }
}
