package app.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import json.JsonSerializable;

/**
 * Describes a shape that can be laid out, scaled, translated and hit-tested.
 */
public interface Shape extends JsonSerializable<Void> {

    void setScale(float scale);

    void setTranslation(float translation);

    void setInset(float inset);

    /**
     * @return id of the shape
     */
    int getId();

    RectF getBounds();

    Path getPath();

    /**
     * A transform may be null; QuadrangleShape then lays its edges out again instead of mapping
     * its corners.
     */
    void layout(float left, float top, float right, float bottom, Matrix transform);

    /**
     * Whether the point be contained in this shape.
     *
     * @param x ox
     * @param y oy
     * @return true if the point is in the shape
     */
    boolean containsPoint(float x, float y);

    /**
     * A listener which report the change of the shape.
     */
    interface ShapeListener<T extends Shape> {

        void onChanged(T shape);
    }

    /**
     * Raw ShapeListener, so a listener of any shape type is accepted without a cast.
     */
    void setListener(ShapeListener listener);

    void reset();
}
