/*
 * Callback that asks for sticker data to be reloaded.
 */
package asset.parser;

public interface StickerRefreshListener {
    /**
     * 刷新
     */
    void refresh();
}
