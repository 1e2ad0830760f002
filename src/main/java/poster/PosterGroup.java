package poster;

/**
 * Repository row of kind "poster_cover".
 */
public class PosterGroup extends PosterItem {
    public PosterGroup() {
    }

    public PosterGroup(long id, String type, String name) {
        super(id, type, name);
    }
}
