package asset.parser;

/**
 * Called when the bundled splicing covers are in the database, to fetch the remote ones.
 */
public interface StickerConfigLoader {
    void downloadSplicingConfig();
}
