package poster;

/**
 * Repository row of kind "mosaic".
 */
public class Mosaic extends DownloadableItem {
    public Mosaic() {
    }

    public Mosaic(long id, String type, String name) {
        super(id, type, name);
    }
}
