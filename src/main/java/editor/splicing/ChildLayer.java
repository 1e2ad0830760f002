package editor.splicing;

import android.content.Context;
import android.graphics.drawable.Drawable;

import common.request.Request;
import common.util.BitmapConsumer;

/**
 * A request for one background picture of a splicing template (an asset path or a uri text); the
 * background layer given to setUseTemplates receives it.
 */
public class ChildLayer extends Request {
    private final Context context;
    private final String path;

    public ChildLayer(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setUseTemplates(BitmapConsumer<Drawable> layer) {
        setListener(layer);
    }
}
