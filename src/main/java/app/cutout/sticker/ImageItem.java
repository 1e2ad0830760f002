package app.cutout.sticker;

/**
 * An image cell of a splicing layout, reported through ShapeListener when selected or moved.
 */
public abstract class ImageItem {
}
