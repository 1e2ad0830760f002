/*
 * Effect contract: apply FreeSettings, strength, a named effect at a position, a range, or params
 * keyed by id and source, with reset, clear, undo and redo.
 */
package app.editor;

import editor.ColorItem;
import editor.FreeSettings;

public interface EffectHost {
    void setEffect(FreeSettings settings);

    void setEffectStrength(int opacity);

    void resetEffect();

    void undoEffect();

    void applyEffectParams(int id, int source, ColorItem callbackEx);

    void setEffectName(String path, int position);

    void setEffectRange(int i, int pos);

    void redoEffect();

    void clearEffect();
}
