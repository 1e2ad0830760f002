package border;

/**
 * A border thumbnail and the picture it applies.
 */
public class ImageRequest {
    private String path;
    private String type = "pattern";

    public ImageRequest(String path) {
        this.path = path;
    }

    /** The kind of picture: a tiled preset pattern unless set otherwise. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }
}
