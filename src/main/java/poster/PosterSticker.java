package poster;

/**
 * Repository row of kind "poster_cover".
 */
public class PosterSticker extends PosterCover {
    public PosterSticker() {
    }

    public PosterSticker(long id, String type, String name) {
        super(id, type, name);
    }
}
