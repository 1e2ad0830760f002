/*
 * Keeps stickers in an IdMap of PosterLayout: add one with a string and index, clear them, toggle
 * visibility.
 */
package app.editor;

import device.navigation.IdMap;

import app.poster.PosterLayout;

public interface StickerHost {
    void addSticker(PosterLayout poster, String s, int i);

    void clearStickers();

    void setVisible(boolean selected);

    IdMap<PosterLayout> getStickers();
}
