/*
 * Receives touch events, release, ImageItem selection with a show flag, and moves by dx and dy
 * applied to a list of ImageItems.
 */
package app.editor;

import android.view.MotionEvent;

import app.cutout.sticker.ImageItem;

import java.util.List;

public interface ShapeListener {
    void onRelease();

    void onItemSelected(ImageItem listEditItem, boolean canShow);

    void onTouch(MotionEvent event);

    void onMove(float dx, float dy, List<? extends ImageItem> listEditItems);
}
