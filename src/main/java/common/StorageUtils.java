package common;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded materials are kept, and the servers they come from.
 */
public class StorageUtils {
    /** Base address of the material servers; a test may point it at a local server. */
    public static String serverBase = "https://storage-intl.example/photolib/";
    /** Base address of the CDN mirror of the material servers. */
    public static String cdnBase = "https://cdn.example/photolib/";
    /** Base address of the localized strings files (followed by "<country>/strings.xml"). */
    public static String stringsBase = "https://files.example/facamera/luts/string/";

    /** The app-specific download folder, or null when external storage is unavailable. */
    public static String getStoragePath(Context context) {
        File dir = context.getExternalFilesDir("Download");
        if (dir == null) {
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /** The app-specific files root, or null when external storage is unavailable. */
    public static String getRootPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getPath();
    }

    public static String getPrimaryUrlPrefix() {
        return cdnBase;
    }

    public static String getFallbackUrlPrefix() {
        return serverBase;
    }

    public static String getCdnUrl() {
        return cdnBase;
    }

    public static String getServerUrl() {
        return serverBase;
    }

    public static String getStringsBaseUrl() {
        return stringsBase;
    }
}
