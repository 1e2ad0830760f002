package asset.parser;

/**
 * Called when the bundled stickers are in the database, to fetch the remote sticker groups.
 */
public interface SyncCallback {
    void downloadStickerGroups();
}
