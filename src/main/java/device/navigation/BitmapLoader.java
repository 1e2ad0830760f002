package device.navigation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Size;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextPaint;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.editor.EditorCallback;
import app.filter.SketchFilterItem;
import app.imageprocess.ImageProcess;

/** Small helpers of the editor: sizes, assets, text measuring and device class. */
public final class BitmapLoader {
    private BitmapLoader() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** dp to pixels, unrounded. */
    public static float scaledValue(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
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

    private static long lastClickTime;

    /**
     * A click throttle: true when at least intervalMs have passed since the last click let
     * through, which then becomes the last one.
     */
    public static synchronized boolean isClickAllowed(int intervalMs) {
        long now = android.os.SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * Leaves the editor for the app that opened it: the result is OK, says the user is not going
     * home, and carries the editor's current style ("default" or "white") so the caller can keep it.
     */
    public static void backToHost(Activity activity, EditorCallback.ViewMode theme) {
        Intent data = new Intent();
        data.putExtra("key_go_home", false);
        data.putExtra("key_editor_style", theme == EditorCallback.ViewMode.WHITE ? "white" : "default");
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The system's status bar height, 0 when the system names none. */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The image's width and height read from its header, or null when it cannot be read. */
    public static Size getImageSize(Context context, Uri uri) {
        if (uri == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        return new Size(options.outWidth, options.outHeight);
    }

    /** The file path behind the uri (a file uri, or a media row's data column), else null. */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return column >= 0 ? cursor.getString(column) : null;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /** A narrow screen (smallest width under 360dp) takes the compact row layouts. */
    public static boolean useAlternateLayout() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp < 360;
    }

    /** An image at least three times as long as it is wide (either way), read from its bounds. */
    public static boolean isLongImage(Activity activity, String path) {
        if (path == null) return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path.startsWith("file:")) {
            BitmapFactory.decodeFile(Uri.parse(path).getPath(), options);
        } else if (path.startsWith("content:")) {
            try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(path))) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException | RuntimeException e) {
                return false;
            }
        } else {
            BitmapFactory.decodeFile(path, options);
        }
        int w = options.outWidth, h = options.outHeight;
        if (w <= 0 || h <= 0) return false;
        return Math.max(w, h) >= 3 * Math.min(w, h);
    }

    /**
     * Whether the images may be opened in the other editor type ("free" or "poster"): none of them
     * may be a long image. The remaining arguments describe the launch and are not needed here.
     */
    public static boolean checkTypeSwitch(Activity activity, String editMode, String imagePath, String imageName,
                                          String label1, String label2, List<Uri> uris, String label3, int maxSelect,
                                          String editorType, String action, boolean allowCrop) {
        if (uris == null) return true;
        for (Uri uri : uris) {
            if (uri != null && isLongImage(activity, uri.toString())) return false;
        }
        return true;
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
