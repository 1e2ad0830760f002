package util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Sizes the editor works at: the edge of the preview it renders and the longest side of a saved
 * single image, from the image's own size, the screen and the device level (1 low, 2 mid, 3 high;
 * see DeviceUtils.getDeviceLevel).
 */
public final class ImageSizeUtils {
    /** Longest side of a saved image, by device level 1, 2 and 3. */
    private static final int[] LEVEL_MAX_DIMENSION = {2048, 3072, 4096};
    /** Preview edge as a multiple of the screen width, by device level 1, 2 and 3. */
    private static final float[] LEVEL_PREVIEW_FACTOR = {1f, 1.5f, 2f};

    /** Longest side an ARGB image may have to fit a quarter of the app's heap; 0 until prepare. */
    private static int memoryMaxDimension = 0;

    private ImageSizeUtils() {
    }

    /**
     * Reads the app's heap limit once, so later sizes keep a decoded 4-byte-per-pixel image within
     * a quarter of it (a 256 MB heap allows a square of 4096 pixels).
     */
    public static void prepare(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        long heapBytes = am.getLargeMemoryClass() * 1024L * 1024L;
        if (heapBytes > 0) {
            memoryMaxDimension = (int) Math.sqrt(heapBytes / 4 / 4);
        }
    }

    /**
     * The preview edge: the screen width times the level's factor, never more than the image's
     * longest side when that is known. The lower of the two levels counts.
     */
    public static int computeDisplaySize(int screenWidth, int imageWidth, int imageHeight, int level, int deviceLevel) {
        int index = levelIndex(Math.min(level, deviceLevel));
        int size = (int) (screenWidth * LEVEL_PREVIEW_FACTOR[index]);
        int longSide = Math.max(imageWidth, imageHeight);
        if (longSide > 0 && longSide < size) {
            size = longSide;
        }
        return Math.max(size, 1);
    }

    /**
     * The longest side of the saved image: the image's own longest side (the screen width when it
     * is unknown), never upscaled, capped by the device level and by the heap limit read in
     * prepare. The grid and auto-save flags the editor passes don't change the size.
     */
    public static int computeMaxDimension(int imageWidth, int imageHeight, int level,
                                          boolean gridVisible, boolean autoSave, int screenWidth) {
        int cap = LEVEL_MAX_DIMENSION[levelIndex(level)];
        if (memoryMaxDimension > 0) {
            cap = Math.min(cap, memoryMaxDimension);
        }
        int longSide = Math.max(imageWidth, imageHeight);
        if (longSide <= 0) {
            longSide = screenWidth;
        }
        return Math.min(longSide, cap);
    }

    private static int levelIndex(int level) {
        return Math.max(1, Math.min(3, level)) - 1;
    }
}
