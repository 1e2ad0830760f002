package app.cutout.sticker;

import app.shape.Shape;

/**
 * An image cell of a splicing layout, reported through ShapeListener when selected or moved.
 */
public abstract class ImageItem extends SpriteDrawable {
    protected ImageItem(Shape shape) {
        super(shape);
    }

    /** Whether the image fills its whole frame rather than a template's cut-out. */
    public abstract boolean isFullFrame();
}
