package app.editor;

import editor.ApplyCallback;
import editor.EffectItem;

/**
 * Effect controls with their own undo and redo; applyEffectParams forwards the callback it is
 * given.
 */
public interface EffectHost {
    void setEffect(EffectItem ruEffectItem);

    void setEffectStrength(int opacity);

    void resetEffect();

    void undoEffect();

    void applyEffectParams(int id, int source, ApplyCallback callbackEx);

    void setEffectName(String path, int position);

    void setEffectRange(int i, int pos);

    void redoEffect();

    void clearEffect();
}
