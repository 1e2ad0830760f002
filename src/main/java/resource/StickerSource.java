package resource;

import android.text.TextUtils;

import app.data.StickerData;
import poster.StickerItem;

/**
 * The source of a sticker placed from the sticker panel: the picked item, and the picture it is
 * drawn from (the downloaded file when there is one, else the item's high-resolution path, else
 * its download address) with the item's style as the sticker type.
 */
public class StickerSource extends StickerData {
    private final StickerItem item;

    public StickerSource(StickerItem item) {
        super(pathOf(item), item.getStyle());
        this.item = item;
    }

    public StickerItem getItem() {
        return item;
    }

    private static String pathOf(StickerItem item) {
        if (!TextUtils.isEmpty(item.getLocalPath())) {
            return item.getLocalPath();
        }
        if (!TextUtils.isEmpty(item.getHighResPath())) {
            return item.getHighResPath();
        }
        return item.getDownloadPath();
    }
}
