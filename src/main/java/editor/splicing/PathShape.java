/*
 * Turns SVG-style path data into a Path and fits it into the rectangle given to layout. It keeps a
 * transformed copy of the path, its bounds and an integer hit region for touch tests. Each layout
 * rebuilds the matrix from scratch and calls updateTransform, which refreshes all three derived
 * values together. setScale lays out again at the stored rectangle, scales about its center and
 * then notifies the listener.
 */
package editor.splicing;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.JsonWriter;

import java.io.IOException;

import app.shape.Shape;
import androidx.core.graphics.PathParser;

public class PathShape implements Shape {

    private final RectF pathBounds = new RectF();
    private final int baseWidth;
    private final int baseHeight;

    private Path transformedPath = new Path();
    private Matrix matrix = new Matrix();
    private final int id;
    private final String pathData;
    private final Path originalPath;
    private float left;
    private float top;
    private float right;
    private float bottom;
    private final Region hitRegion = new Region();
    private final Region boundsRegion = new Region();
    private final RectF transformedBounds = new RectF();
    private boolean selected = false;
    private float rotation;
    private ShapeListener<PathShape> listener;

    /**
     * Bounds of the untransformed path are computed once here with exact set to true, and every
     * later transform reuses them.
     */
    public PathShape(int id, String pathData, int baseWidth, int baseHeight) {
        this.id = id;
        this.pathData = pathData;
        this.originalPath = PathParser.createPathFromPathData(pathData);
        this.originalPath.computeBounds(pathBounds, true);
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
    }

    /**
     * Bounds are mapped through the same matrix, then cut to ints toward zero. The hit region is
     * the path clipped to that box, so only points inside the truncated box can hit.
     */
    private void updateTransform() {
        originalPath.transform(matrix, transformedPath);
        matrix.mapRect(transformedBounds, pathBounds);
        boundsRegion.set((int) transformedBounds.left, (int) transformedBounds.top,
                (int) transformedBounds.right, (int) transformedBounds.bottom);
        hitRegion.setPath(transformedPath, boundsRegion);
    }

    @Override
    public void setScale(float scale) {
        // Laying out first resets the matrix, so a scale replaces any earlier one rather than
        // compounding: setScale(2) followed by setScale(0.5) leaves the shape at half size, not
        // full size.
        layout(left, top, right, bottom, null);
        matrix.postScale(scale, scale, (left + right) * 0.5f, (top + bottom) * 0.5f);
        updateTransform();
        ShapeListener<PathShape> listener = this.listener;
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    @Override
    public void serialize(JsonWriter out) throws IOException {
        out.beginObject();
        out.name("Id");
        out.value(id);
        out.name(getType());
        out.value(pathData);
        out.endObject();
    }

    @Override
    public void setTranslation(float translation) {

    }

    @Override
    public void setInset(float inset) {

    }

    @Override
    public void layout(float left, float top, float right, float bottom, Matrix drawMatrix) {
        float w = right - left;
        float h = bottom - top;

        // Each axis scales on its own, so the base aspect ratio is not kept. With a 50x100 base
        // and layout(10, 20, 110, 220), scaleX and scaleY are both 2 and the centering term is
        // zero, giving a translation of (10, 20).
        float scaleX = w / (float) baseWidth;
        float scaleY = h / (float) baseHeight;
        matrix.setScale(scaleX, scaleY);

        float tx = Math.round(left + (w - baseWidth * scaleX) * 0.5f);
        float ty = Math.round(top + (h - baseHeight * scaleY) * 0.5f);
        matrix.postTranslate(tx, ty);

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        updateTransform();
    }

    public String getType() {
        return "Path";
    }

    @Override
    public void reset() {

    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public RectF getBounds() {
        return new RectF(transformedBounds);
    }

    @Override
    public Path getPath() {
        return transformedPath != null ? transformedPath : originalPath;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Fractions are cut toward zero before the test, matching how updateTransform built the
        // region.
        return hitRegion.contains((int) x, (int) y);
    }

    @Override
    public void setListener(ShapeListener listener) {
        this.listener = listener;
    }
}
