/*
 * Exposes tools as an IdMap of ItemSet and sets one at an index.
 */
package app.editor;

import device.navigation.IdMap;

import model.ItemSet;

public interface ToolHost {

    void setTool(ItemSet tool, int index);

    IdMap<ItemSet> getTools();
}
