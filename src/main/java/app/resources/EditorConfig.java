package app.resources;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import app.editor.EditorCallback;
import common.request.Request;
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
    private boolean framed;
    private final RectF lastScreen = new RectF();
    private final RectF lastFrame = new RectF();
    private final RectF lastOrigin = new RectF();
    private float frameWidth;
    private float frameHeight;
    private final Matrix frameMatrix = new Matrix();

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
        drawContent(canvas, null);
        for (Layer layer : getLayers()) {
            layer.drawLayer(canvas);
        }
    }

    /**
     * Draws the content alone of the layers above below (of every layer when it is null), bottom
     * first: the picture that is saved.
     */
    public void drawContent(Canvas canvas, Layer below) {
        boolean above = below == null;
        for (Layer layer : getLayers()) {
            if (above) {
                layer.draw(canvas);
            }
            above |= layer == below;
        }
    }

    /**
     * Hands the new frame (and the screen and original regions) to every layer. A layer that
     * answers true has nothing to show yet: its content is requested through the editor.
     */
    @Override
    public void layoutFrame(RectF screenRegion, RectF frame, RectF originRegion, boolean updatePoint) {
        framed = true;
        lastScreen.set(screenRegion);
        lastFrame.set(frame);
        lastOrigin.set(originRegion);
        for (Layer layer : new ArrayList<>(getLayers().getLayers())) {
            if (layer.onBoundsChanged(frame, screenRegion, originRegion, updatePoint)) {
                requestContent(layer);
            }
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
        frameWidth = width;
        frameHeight = height;
        frameMatrix.set(matrix);
        for (Layer layer : new ArrayList<>(getLayers().getLayers())) {
            if (layer.onLayout(detectFrame, 0f, 0f, width, height, matrix, matrixChanged)) {
                requestContent(layer);
            }
        }
        notifyChanged();
    }

    /** A layer added after the frame was laid out gets that frame at once, and its content. */
    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        if (framed) {
            for (int i = positionStart; i < positionStart + itemCount && i < getLayers().size(); i++) {
                Layer layer = getLayers().get(i);
                boolean wantsContent = layer.onBoundsChanged(new RectF(lastFrame), new RectF(lastScreen),
                        new RectF(lastOrigin), true);
                wantsContent |= layer.onLayout(true, 0f, 0f, frameWidth, frameHeight, new Matrix(frameMatrix), true);
                if (wantsContent) {
                    requestContent(layer);
                }
            }
        }
        notifyChanged();
    }

    private void requestContent(Layer layer) {
        Request request = layer.createPreview();
        if (request != null && editorCallback != null) {
            editorCallback.setFilterTarget(request);
        }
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
