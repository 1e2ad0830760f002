package app.resources;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;

import java.io.IOException;

import app.editor.EditorCallback;
import common.util.GestureLayerView;
import common.util.Layer;
import common.util.LayerManager;

/**
 * The editing session of the photo editor: the layer host whose stack holds the layers being
 * edited. Its JSON form ({"LAYERS": [each layer's object, bottom first]}) is the project that is
 * saved and rendered.
 */
public class EditorConfig extends GestureLayerView {
    private boolean modified;
    private EditorCallback editorCallback;

    public EditorConfig(Context context) {
        super(context);
    }

    /** A session of the editor screen, whose callback the layers report to. */
    public EditorConfig(Context context, EditorCallback editorCallback) {
        super(context);
        this.editorCallback = editorCallback;
    }

    public EditorCallback getEditorCallback() {
        return editorCallback;
    }

    public LayerManager getLayerManager() {
        return getLayers();
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** Draws the layers' content bottom first, then their foregrounds (handles, frames) over it. */
    @Override
    public void draw(Canvas canvas) {
        for (Layer layer : getLayers()) {
            layer.draw(canvas);
        }
        for (Layer layer : getLayers()) {
            layer.drawLayer(canvas);
        }
    }

    /** Hands the new frame (and the screen and original regions) to every layer. */
    @Override
    public void layoutFrame(RectF screenRegion, RectF frame, RectF originRegion, boolean updatePoint) {
        for (Layer layer : getLayers()) {
            layer.onBoundsChanged(frame, screenRegion, originRegion, updatePoint);
        }
        notifyChanged();
    }

    /** Lays every layer out in a width x height frame, scaled and rotated by the given amounts. */
    @Override
    public void onFrameChanged(boolean detectFrame, float width, float height, float scale,
                               float rotate, boolean matrixChanged) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postRotate(rotate);
        for (Layer layer : getLayers()) {
            layer.onLayout(detectFrame, 0f, 0f, width, height, matrix, matrixChanged);
        }
        notifyChanged();
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYERS");
        writer.beginArray();
        for (Layer layer : getLayers()) {
            layer.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
    }
}
