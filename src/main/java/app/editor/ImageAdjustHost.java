/*
 * Image-adjustment contract with its own history: undo and redo with count and index queries.
 * Values are set per id or as an amount that may be appended, along with a hue range, compare
 * drawables, saving under a name and position, and reset.
 */
package app.editor;

import android.graphics.drawable.Drawable;

public interface ImageAdjustHost {

    void redo();

    void setVisible(boolean selected);

    void setColorRange(int start, int end, int hue);

    void setEnabled(boolean visible);

    int getHistoryCount();

    void setAdjustAmount(float value, boolean append);

    void setAdjustValue(int id, float value);

    void undo();

    void setCompareDrawables(int orientation, int flip, int degrees, int additionalSampling, Drawable[] additionalDrawables);

    int getHistoryIndex();

    void resetAdjust();

    void saveAdjust(String name, int position, int insert, int id);
}
