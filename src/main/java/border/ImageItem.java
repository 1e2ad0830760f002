package border;

/**
 * A picture offered as a border: the path to load.
 */
public class ImageItem {
    private String path;

    public ImageItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
