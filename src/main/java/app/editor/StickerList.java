/*
 * Manages an indexed list of sticker items: add, insert at an index, remove, delete, flip and
 * scale, with selection, visibility and enabled state. Queries return the BrushStroke items, the
 * count, the selected index, and an index chosen by a selection flag.
 */
package app.editor;

import java.util.List;

import app.crop.BrushStroke;

import editor.history.EditHistory;

import app.filter.SketchFilterItem;

public interface StickerList {
    void addSticker(SketchFilterItem effectItem);

    void insertSticker(SketchFilterItem effectItem, int index);

    List<BrushStroke> getStickerItems();

    int getSelectedIndex();

    void removeSticker(SketchFilterItem effectItem);

    void setStickerEnabled(boolean visible);

    void clearStickerSelection();

    void scaleSticker(float scaleFactor);

    void setStickerVisible(boolean visible);

    void setStickerItem(int index, EditHistory.EditTool editTool, boolean from);

    int getStickerCount();

    void deleteSticker();

    void flipSticker();

    int getStickerIndex(boolean isSelected);
}
