package app.editor;

import app.crop.CurveParameter;

import editor.ThumbnailItem;

import style.ColorStyle;

/**
 * Color controls: each setter changes one property, setColorFilter applies a thumbnail effect, and
 * resetColor restores all of them.
 */
public interface ColorHost {
    void setColorBrightness(int brightness);

    void setColorStyle(ColorStyle styleHost);

    void setColorEnabled(boolean visible);

    void setColorRange(int offset, int color);

    void setColorHue(int hue);

    void setColorContrast(int contrast);

    void setColorVisible(boolean visible);

    void setColorSaturation(int sat);

    void setColorFilter(ThumbnailItem effectItem);

    void setColorCurve(CurveParameter host);

    void resetColor();
}
