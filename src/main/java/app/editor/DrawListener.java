/*
 * Receives raw touch events, release, and selection changes of a PosterItem.
 */
package app.editor;

import android.view.MotionEvent;

import app.cutout.sticker.PosterItem;

public interface DrawListener {
    void onTouch(MotionEvent event);

    void onRelease();

    void onItemSelected(PosterItem view, boolean shown);
}
