/*
 * Receives progress values and visibility changes of an EditItem.
 */
package app.editor;

import editor.history.EditItem;

public interface ProgressListener {

    void onProgress(int progress);

    void onItemChanged(EditItem item, boolean visible);
}
