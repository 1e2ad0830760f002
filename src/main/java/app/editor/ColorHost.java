/*
 * Color contract taking brightness, contrast, hue, saturation, a range, a filter item, a curve
 * parameter and a style item, plus visibility, enabled state and reset.
 */
package app.editor;

import app.crop.OverlayParameter;

import editor.ThumbnailItem;

import poster.StickerItem;

public interface ColorHost {
    void setColorBrightness(int brightness);

    void setColorStyle(StickerItem styleHost);

    void setColorEnabled(boolean visible);

    void setColorRange(int offset, int color);

    void setColorHue(int hue);

    void setColorContrast(int contrast);

    void setColorVisible(boolean visible);

    void setColorSaturation(int sat);

    void setColorFilter(ThumbnailItem effectItem);

    void setColorCurve(OverlayParameter host);

    void resetColor();
}
