package editor;

/**
 * One effect of an effect list: its picture and the badge it wears (0 none, 1 new, 2 hot).
 */
public class EffectItem {
    private final int imageRes;
    private final int badgeType;

    public EffectItem(int imageRes, int badgeType) {
        this.imageRes = imageRes;
        this.badgeType = badgeType;
    }

    public int getImageRes() { return imageRes; }
    public int getBadgeType() { return badgeType; }
}
