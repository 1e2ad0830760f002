package common;

import android.content.Context;

import java.io.File;

import okhttp3.HttpUrl;

/**
 * Where downloaded materials are kept, and the servers they come from. The servers are the code's
 * *.example addresses; one setting (setLocalServer, or the system property "camera5.server")
 * points every *.example address at another base URL, e.g. a server on this machine.
 */
public class StorageUtils {
    /** Base address of the material servers; a test may point it at a local server. */
    public static String serverBase = "https://storage-intl.example/photolib/";
    /** Base address of the CDN mirror of the material servers. */
    public static String cdnBase = "https://cdn.example/photolib/";
    /** Base address of the localized strings files (followed by "<country>/strings.xml"). */
    public static String stringsBase = "https://files.example/facamera/luts/string/";

    private static volatile String localServer = System.getProperty("camera5.server");

    /** The base URL that replaces scheme and host of every *.example address; null for none. */
    public static void setLocalServer(String baseUrl) {
        localServer = baseUrl;
    }

    /** The address to request for url: unchanged unless a local server is set. */
    public static String resolveUrl(String url) {
        String server = localServer;
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (server == null || parsed == null || !parsed.host().endsWith(".example")) {
            return url;
        }
        String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        String query = parsed.encodedQuery();
        return base + parsed.encodedPath() + (query == null ? "" : "?" + query);
    }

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
