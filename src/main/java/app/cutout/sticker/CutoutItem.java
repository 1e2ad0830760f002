package app.cutout.sticker;

/**
 * A collage cell the editor reports through TouchListener.onItemSelected when the user selects it.
 */
public abstract class CutoutItem {
}
