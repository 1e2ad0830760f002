package device.navigation;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextPaint;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.filter.SketchFilterItem;
import app.imageprocess.ImageProcess;

/** Small helpers of the editor: sizes, assets, text measuring and device class. */
public final class BitmapLoader {
    private BitmapLoader() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Whether a filter of the type is in the list. */
    public static boolean hasFilterType(ImageProcess.FilterType type, List<SketchFilterItem> items) {
        if (items == null) return false;
        for (SketchFilterItem item : items) {
            if (item.getFilterId() == type) return true;
        }
        return false;
    }

    /** A device with little memory (the system's low-RAM class or under 2 GB). */
    public static boolean isLowEnd() {
        Context context = com.fenvaro.lib.photos.editor.EditorConfig.appContext;
        if (context == null) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        if (am.isLowRamDevice()) return true;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem > 0 && info.totalMem < 2L * 1024 * 1024 * 1024;
    }

    /** A narrow screen (smallest width under 360dp) takes the compact row layouts. */
    public static boolean useAlternateLayout() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp < 360;
    }

    public static Bitmap loadFromAssets(AssetManager assets, String path) {
        try (InputStream in = assets.open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The advance width of the text in whole pixels, rounded up. */
    public static int measureTextWidth(String text, TextPaint paint) {
        return (int) Math.ceil(paint.measureText(text));
    }

    /** The number of lines of the text. */
    public static int indentUnits(String text) {
        if (text == null || text.isEmpty()) return 0;
        return text.split("\n", -1).length;
    }

    /** One character a line (for vertical text), line breaks of the input dropped. */
    public static String normalizeText(String text) {
        String plain = text.replace("\n", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            if (i > 0) sb.append('\n');
            sb.append(plain.charAt(i));
        }
        return sb.toString();
    }
}
