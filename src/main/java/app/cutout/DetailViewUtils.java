package app.cutout;

import android.graphics.Bitmap;

import com.fenvaro.cutout.view.DetailView;

/**
 * Default no-op implementations of the {@link DetailView.Callback} methods.
 */
public final class DetailViewUtils {

    /**
     * No method here reads the callback, so a null callback, null bitmaps or null paths are
     * accepted without any effect.
     */
    public static void setBitmaps(DetailView.Callback callback, Bitmap bitmap, Bitmap bitmap2) {

    }

    public static void setMode(DetailView.Callback callback, int mode) {

    }

    public static void setBitmapFromPath(DetailView.Callback callback, Bitmap bitmap, String path) {

    }

    public static void loadImage(DetailView.Callback callback, Bitmap bitmap, String path) {

    }

    public static void setEnabled(DetailView.Callback callback, boolean enabled) {

    }

    public static void setColors(DetailView.Callback callback, int red, int green, int blue) {

    }

    public static void setRatio(DetailView.Callback callback, float ratio) {

    }
}
