package poster;

/**
 * Repository row of kind "mosaic". A built-in mosaic of the mosaic panel has no row: it carries
 * the drawable it is shown with in resId.
 */
public class Mosaic extends DownloadableItem {
    private int resId;

    public Mosaic() {
    }

    public Mosaic(long id, String type, String name) {
        super(id, type, name);
    }

    public int getResId() { return resId; }
    public void setResId(int resId) { this.resId = resId; }
}
