package poster;

/**
 * Repository row of kind "sticker".
 */
public class StickerItem extends DownloadableItem {
    public StickerItem() {
    }

    public StickerItem(long id, String type, String name) {
        super(id, type, name);
    }
}
