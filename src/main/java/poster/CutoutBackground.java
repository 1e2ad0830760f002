package poster;

/**
 * Repository row of kind "cutout_background".
 */
public class CutoutBackground extends DownloadableItem {
    private int width;
    private int height;

    public CutoutBackground() {
    }

    public CutoutBackground(long id, String type, String name) {
        super(id, type, name);
    }

    /** The picture's size in pixels; 0 when unknown. */
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
}
