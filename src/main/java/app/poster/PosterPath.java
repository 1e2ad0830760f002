/*
 * Shape built from SVG path data, scaled from a base canvas size onto a target rectangle and
 * usable for hit testing. layout sets the matrix, and updateBounds derives the transformed path,
 * its bounding box and a Region from it. setScale reruns layout before scaling about the
 * rectangle's centre, and containsPoint, getBounds and getPath reflect the last of these calls.
 */
package app.poster;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.JsonWriter;

import java.io.IOException;

import app.shape.Shape;
import androidx.core.graphics.PathParser;

public class PosterPath implements Shape {

    private final int id;

    private final String pathData;

    private final Path shape;

    private final float baseWidth;

    private final float baseHeight;

    private float left;

    private float top;

    private float right;

    private float bottom;

    private float alpha;

    private Shape.ShapeListener<PosterPath> listener;

    private final RectF bounds = new RectF();

    private final Path path = new Path();

    private final Region region = new Region();

    private final Region clipRegion = new Region();

    private final RectF mappedBounds = new RectF();

    private Matrix matrix = new Matrix();

    public PosterPath(int id, String pathData, int baseWidth, int baseHeight) {
        this.id = id;
        this.pathData = pathData;
        Path path = PathParser.createPathFromPathData(pathData);
        this.shape = path;
        path.computeBounds(this.bounds, true);
        this.baseWidth = (float) baseWidth;
        this.baseHeight = (float) baseHeight;
    }

    private void updateBounds() {
        this.shape.transform(this.matrix, this.path);
        this.matrix.mapRect(this.mappedBounds, this.bounds);
        // The clip rectangle truncates the mapped bounds to ints, and setPath keeps only the part
        // of the path inside it.
        this.clipRegion.set((int) this.mappedBounds.left, (int) this.mappedBounds.top, (int) this.mappedBounds.right, (int) this.mappedBounds.bottom);
        this.region.setPath(this.path, this.clipRegion);
    }

    @Override
    public void setScale(float scale) {
        // Re-laying out first resets the matrix, so scales do not accumulate: calling setScale(2)
        // twice gives twice the laid-out size, not four times.
        layout(this.left, this.top, this.right, this.bottom, null);
        this.matrix.postScale(scale, scale, (this.left + this.right) * 0.5f, (this.top + this.bottom) * 0.5f);
        updateBounds();
        ShapeListener<PosterPath> shapeListener = this.listener;
        if (shapeListener != null) {
            shapeListener.onChanged(this);
        }
    }

    @Override
    public RectF getBounds() {
        return new RectF(this.mappedBounds);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Coordinates are truncated to ints; the region is empty before the first layout, so every
        // point tests false until then.
        return this.region.contains((int) x, (int) y);
    }

    @Override
    public void setTranslation(float translation) {
    }

    public String getKind() {
        return "Path";
    }

    @Override
    public void setInset(float inset) {
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public void layout(float left, float top, float right, float bottom, Matrix matrix2) {

        float width = right - left;
        float height = bottom - top;
        // Maps the base canvas onto the target box: a 1000 by 1000 base laid out to 0, 0, 500, 250
        // gives scales 0.5 and 0.25.
        float scaleX = width / this.baseWidth;
        float scaleY = height / this.baseHeight;

        this.matrix.setScale(scaleX, scaleY);
        // Since baseWidth * scaleX equals width, the centring term is zero up to rounding, and the
        // offset becomes left and top rounded to whole pixels.
        this.matrix.postTranslate((float) Math.round(left + ((width - (this.baseWidth * scaleX)) * 0.5f)), (float) Math.round(top + ((height - (this.baseHeight * scaleY)) * 0.5f)));
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        updateBounds();
    }

    @Override
    public void reset() {
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("Id");
        writer.value(this.id);
        // The key is "Path", the same key PosterParser reads the path data from.
        writer.name(getKind());
        writer.value(this.pathData);
        writer.endObject();

    }

    @Override
    public Path getPath() {
        // path is final and never null, so this returns the transformed path, which is empty until
        // layout has run.
        Path path2 = this.path;
        return path2 == null ? this.shape : path2;
    }

    @Override
    public void setListener(Shape.ShapeListener shapeListener) {
        this.listener = shapeListener;
    }
}
