/*
 * Receives touch events, CutoutItem selection with a manipulate flag, a picked image Uri, and
 * filter changes as a Request.
 */
package app.editor;

import android.net.Uri;
import android.view.MotionEvent;

import app.cutout.sticker.CutoutItem;

import common.request.Request;

public interface TouchListener {
    void onTouch(MotionEvent event);

    void onItemSelected(CutoutItem stickerView, boolean canManipulate);

    void onImagePicked(Uri imageUri);

    void onFilterChanged(Request request);
}
