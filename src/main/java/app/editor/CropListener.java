/*
 * Receives crop events: ratio and selection changes, lock toggling, and full updates carrying the
 * image and crop rectangles with reset and enabled flags.
 */
package app.editor;

import android.graphics.RectF;

import app.crop.CropParameter;

public interface CropListener {
    void onCropRatio(CropParameter parameter);

    void onCropChanged(RectF imageRectF, RectF cropRectF, CropParameter ratio, boolean isReset, boolean enabled);

    void onCropLock(boolean selected);

    void onCropSelected(CropParameter parameter);
}
