package poster;

/**
 * Repository row of kind "free_background".
 */
public class FreeBackground extends DownloadableItem {
    public FreeBackground() {
    }

    public FreeBackground(long id, String type, String name) {
        super(id, type, name);
    }
}
