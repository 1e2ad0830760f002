package app.util;

import android.graphics.Bitmap;

/** Bitmap format helpers. */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** A mutable ARGB_8888 copy (for example of a wide-gamut RGBA_F16 decode), so filters can draw on it. */
    public static Bitmap convertToArgb8888(Bitmap bitmap) {
        if (bitmap == null || bitmap.getConfig() == Bitmap.Config.ARGB_8888) return bitmap;
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
