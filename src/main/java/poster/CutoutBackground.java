package poster;

/**
 * Repository row of kind "cutout_background".
 */
public class CutoutBackground extends DownloadableItem {
    public CutoutBackground() {
    }

    public CutoutBackground(long id, String type, String name) {
        super(id, type, name);
    }
}
