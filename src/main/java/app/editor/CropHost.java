/*
 * Crop contract: an aspect-ratio preset, an area with an enabled flag, bounds, ratio and rect from
 * a CropParameter, flip and state toggles, and reset.
 */
package app.editor;

import android.graphics.RectF;

import app.crop.CropParameter;

import common.util.AspectRatio;

public interface CropHost {
    void setCropPreset(AspectRatio preset);

    void setCropArea(RectF rectF, boolean enabled);

    void setCropFlip(boolean selected);

    void resetCrop();

    void setCropBounds(CropParameter parameter);

    void setCropRatio(CropParameter parameter);

    void setCropState(boolean selected);

    void setCropRect(CropParameter parameter);
}
