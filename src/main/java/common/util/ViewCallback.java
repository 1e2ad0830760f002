/*
 * Host operations a layer view calls back into: redraw, relayout, frame updates and fetching the
 * final bitmap.
 */
package common.util;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface ViewCallback<T extends GestureLayerView> {
    void onLayerChanged();
    void invalidate();
    void updateFrame(RectF frame, RectF viewport, boolean matrixChanged);
    Bitmap getFinalBitmap();
    void requestLayout();
}
