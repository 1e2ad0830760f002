package poster;

/**
 * Repository row of kind "sticker".
 */
public class StickerGroup extends PosterItem {
    public StickerGroup() {
    }

    public StickerGroup(long id, String type, String name) {
        super(id, type, name);
    }

    /** A group's files lie in the folder named after the group itself. */
    @Override
    public String getGroupName() {
        String groupName = super.getGroupName();
        return groupName != null ? groupName : getName();
    }
}
