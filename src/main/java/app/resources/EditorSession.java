package app.resources;

import android.content.Context;
import android.net.Uri;

import com.fenvaro.lib.photos.editor.widget.EditorView;

import java.util.ArrayList;
import java.util.List;

import app.editor.EditorCallback;
import common.util.Layer;

/**
 * The editor session of one editor screen: its layers (as an EditorConfig), the view that shows
 * them, the screen that hosts it, and the images it was opened on with their size.
 */
public class EditorSession extends EditorConfig {
    private final List<Uri> uris = new ArrayList<>();
    private int displaySize;
    private int cropMode;
    private int blendMode;

    public EditorSession(Context context, EditorCallback host) {
        super(context, host);
    }

    public EditorCallback getHost() {
        return getEditorCallback();
    }

    /** Shows the session's layers in the view, which redraws on each change. */
    public void attachView(EditorView view) {
        if (view != null) {
            view.setEditor(this);
        } else {
            setCallback(null);
        }
    }

    /** The images opened, the preview size limit and the first image's width and height. */
    public void setImages(List<Uri> uris, int displaySize, int width, int height) {
        this.uris.clear();
        if (uris != null) this.uris.addAll(uris);
        this.displaySize = displaySize;
        this.cropMode = width;
        this.blendMode = height;
    }

    public List<Uri> getUris() {
        return new ArrayList<>(uris);
    }

    public int getDisplaySize() {
        return displaySize;
    }

    public int getCropMode() {
        return cropMode;
    }

    public int getBlendMode() {
        return blendMode;
    }

    /** Frees every layer, empties the stack and lets the view go. */
    public void release() {
        for (Layer layer : getLayers()) {
            layer.release();
        }
        getLayers().clear();
        setCallback(null);
    }
}
