/*
 * Adjustment callbacks: start and end by id, value changes, and reading the resulting ShapeType.
 */
package app.editor;

import app.shape.ShapeType;

public interface AdjustHost {

    void onAdjustChanged(int value);

    void onAdjustStart(int id);

    ShapeType getAdjustResult();

    void onAdjustEnd(int id);
}
