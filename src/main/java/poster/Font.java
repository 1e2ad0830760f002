package poster;

/**
 * Repository row of kind "font".
 */
public class Font extends DownloadableItem {
    public Font() {
    }

    public Font(long id, String type, String name) {
        super(id, type, name);
    }
}
