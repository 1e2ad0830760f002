/*
 * Told when the item at a position is replaced, with a new-item flag and EditTool.
 */
package app.editor;

import editor.history.EditHistory;

public interface ReplaceListener {
    void onReplace(int pos, boolean isNew, EditHistory.EditTool editTool);
}
