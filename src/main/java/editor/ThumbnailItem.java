package editor;

import android.graphics.Bitmap;

/**
 * One blend/colour filter of a thumbnail list: its name, the source picture, the preview with the
 * filter applied, and the blend mode it selects.
 */
public class ThumbnailItem {
    private String name;
    private Bitmap bitmap;
    private Bitmap previewBitmap;
    private int mode;

    public ThumbnailItem(String name, Bitmap bitmap, Bitmap previewBitmap, int mode) {
        this.name = name;
        this.bitmap = bitmap;
        this.previewBitmap = previewBitmap;
        this.mode = mode;
    }

    public String getName() { return name; }
    public Bitmap getBitmap() { return bitmap; }
    public Bitmap getPreviewBitmap() { return previewBitmap; }
    public int getMode() { return mode; }
}
