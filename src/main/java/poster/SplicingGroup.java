package poster;

/**
 * Repository row of kind "splicing_cover".
 */
public class SplicingGroup extends PosterItem {
    public SplicingGroup() {
    }

    public SplicingGroup(long id, String type, String name) {
        super(id, type, name);
    }
}
