/*
 * Compresses a bitmap into shared Pictures storage using the format, quality and folder an
 * EditorImage carries, returning the new image's uri or null. On Android Q and later the media
 * provider creates the entry and supplies the stream; on earlier versions the file is written
 * directly and then registered with the provider.
 */
package core;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import common.util.EditorImage;

/**
 * Writes saved images into the shared pictures through the media provider, in the image's folder
 * (Pictures/<savePath>).
 */
public class SaveHandler {
    private final Application application;
    private final Activity activity;

    public SaveHandler(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns the saved image's Uri, or null when it could not be written.
     */
    public Uri write(Bitmap bitmap, EditorImage image) throws IOException {
        // Any format other than PNG or WEBP, JPEG included, gets the jpg extension.
        String extension = image.getFormat() == Bitmap.CompressFormat.PNG ? "png"
                : image.getFormat() == Bitmap.CompressFormat.WEBP ? "webp" : "jpg";
        // Names differ only by the current millisecond, so two saves in the same millisecond get
        // the same name.
        String name = "IMG_" + System.currentTimeMillis() + "." + extension;
        // An empty or null save path falls back to the package name as the folder.
        String folder = TextUtils.isEmpty(image.getSavePath()) ? application.getPackageName() : image.getSavePath();
        ContentResolver resolver = application.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The jpg extension maps to image/jpeg; png and webp map to image/png and image/webp.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + (extension.equals("jpg") ? "jpeg" : extension));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folder);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null || !bitmap.compress(image.getFormat(), image.getQuality(), out)) {
                    // Removes the just-inserted row so a failed write does not leave an empty
                    // entry behind.
                    resolver.delete(uri, null, null);
                    return null;
                }
            }
            return uri;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(image.getFormat(), image.getQuality(), out)) {
                return null;
            }
        }
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // If the provider insert fails, the written file is still returned as a file uri.
        return uri != null ? uri : Uri.fromFile(file);
    }
}
