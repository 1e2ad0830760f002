package poster;

/**
 * Repository row of kind "poster_cover".
 */
public class PosterCover extends DownloadableItem {
    public PosterCover() {
    }

    public PosterCover(long id, String type, String name) {
        super(id, type, name);
    }
}
