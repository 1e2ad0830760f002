package app.cutout.sticker;

import app.shape.Shape;

/**
 * A collage cell the editor reports through TouchListener.onItemSelected when the user selects it.
 */
public abstract class CutoutItem extends SpriteDrawable {
    protected CutoutItem(Shape shape) {
        super(shape);
    }

    /** The colour an empty cell (or a swap target) is filled with. */
    public abstract void setFillColor(int color);
}
