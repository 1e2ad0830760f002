package config;

/**
 * Called when the bundled free-collage backgrounds are in the database, to fetch the remote ones.
 */
public interface ConfigLoadHelper {
    void downloadFreeCollageConfig();
}
