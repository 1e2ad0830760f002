package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import common.request.Request;

/**
 * A background picture to load: a preset or a picked photo (custom), from a path or uri text, to
 * be blurred by blurRadius. load() blocks (a Glide load), so it runs off the main thread; the
 * result goes to the consumer set with setListener.
 */
public class ImageSource extends Request {
    private final Context context;
    private final String type;
    private final String path;
    private final int blurRadius;
    private final boolean custom;

    public ImageSource(Context context, String type, String path, int blurRadius, boolean custom) {
        this.context = context;
        this.type = type;
        this.path = path;
        this.blurRadius = blurRadius;
        this.custom = custom;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public boolean isCustom() {
        return custom;
    }

    /** The picture, or null when the path is empty or it cannot be loaded. */
    public Drawable load() {
        if (path == null || path.isEmpty()) return null;
        try {
            Bitmap bitmap = Glide.with(context).asBitmap().load(path).submit().get();
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            return null;
        }
    }
}
