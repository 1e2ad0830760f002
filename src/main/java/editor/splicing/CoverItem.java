package editor.splicing;

/**
 * A template cover shown in a cover list: the picture to load.
 */
public interface CoverItem {
    String getPath();
}
