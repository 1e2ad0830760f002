package poster;

/**
 * Repository row of kind "free_background".
 */
public class FreeGroup extends PosterItem {
    public FreeGroup() {
    }

    public FreeGroup(long id, String type, String name) {
        super(id, type, name);
    }
}
