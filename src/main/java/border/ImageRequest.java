package border;

/**
 * A border thumbnail and the picture it applies.
 */
public class ImageRequest {
    private String path;

    public ImageRequest(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
