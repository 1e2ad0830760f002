/*
 * Downloads one category's strings XML, caches it on disk and parses it so that its values reach
 * the StickerManager. run makes a blocking OkHttp call, so it must run off the main thread. It
 * compares the server's last-modified header with the value saved in shared preferences and
 * rewrites the cached file only when they differ. Whether or not a download happened, it then
 * parses the cached file, so an unchanged or unreachable server still yields the previously saved
 * strings.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import asset.parser.StickerManager;

import common.AppConfig;
import common.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xml.sax.SAXException;

public class StringsDownloader implements Runnable {

    private String url;
    /**
     * Category key used as the cache subfolder name and as the preference key prefix: for example
     * "emoji" gives string/emoji/strings.xml and the key "emojiversion".
     */
    private String name;
    private Context context;


    public StringsDownloader(Context context, String downloadUrl, String categoryKey) {
        url = downloadUrl;
        this.context = context;
        this.name = categoryKey;
    }

    /**
     * Builds root/string/<name>/strings.xml and returns null when the storage root is null. Each
     * missing folder is made with a single-level mkdir, so the root itself must already exist. If
     * createNewFile fails, the File is still returned but does not exist, and run then treats the
     * cache as absent.
     */
    private File prepareFile() {
        File file = null;
        String root = StorageUtils.getRootPath(context);
        if (root != null) {
            File folder = new File(root + File.separator + "string" + File.separator);
            if (!folder.exists()) {
                folder.mkdir();
            }

            File subFolder = new File(folder, File.separator + name);
            if (!subFolder.exists()) {
                subFolder.mkdir();
            }

            file = new File(subFolder, File.separator + "strings.xml");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Log.e("DownloadStringRunnable", "" + e.getMessage());
                }
            }
        }
        return file;
    }

    /**
     * Runs the SAX parse with a StringsHandler and closes the stream in finally in every case.
     * Parse, configuration and I/O errors are only logged, so values already passed to the
     * StickerManager before an error are not undone here.
     */
    private void parseStrings(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }

        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // StringsHandler reads element names from localName, which only a namespace-aware
            // parser fills in.
            saxParserFactory.setNamespaceAware(true);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            StringsHandler handler = new StringsHandler(StickerManager.getInstance(context, AppConfig.isChina));
            saxParser.parse(inputStream, handler);
        } catch (SAXException e) {
            Log.e("DownloadStringRunnable", "SAXException  " + e.getMessage());
        } catch (ParserConfigurationException e) {
            Log.e("DownloadStringRunnable", "ParserConfigurationException  " + e.getMessage());
        } catch (IOException e) {
            Log.e("DownloadStringRunnable", "IOException   " + e.getMessage());
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e("DownloadStringRunnable", "" + e.getMessage());
            }
        }
    }


    @Override
    public void run() {
        if (url != null) {
            OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();
            Request request = new Request.Builder().url(StorageUtils.resolveUrl(url)).build();
            File gifFile = prepareFile();
            InputStream inputStream = null;
            Response response = null;
            try {
                // If this call throws, response and inputStream stay null and the steps below fall
                // back to whatever file is already cached.
                response = mOkHttpClient.newCall(request).execute();
                String serverLastModified = response.header("last-modified", null);
                // Per-category key, read from the preferences file named after the app package.
                String versionKey = name + "version";
                SharedPreferences sharedPreferences = null;
                String savedLastModified = null;
                if (context != null) {
                    sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    savedLastModified = sharedPreferences.getString(versionKey, null);
                }

                // Only download again when the server reports a new last-modified value
                if (serverLastModified != null && !serverLastModified.equals(savedLastModified)) {
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(versionKey, serverLastModified).apply();
                    }

                    ResponseBody body = response.body();
                    if (body != null) {
                        inputStream = body.byteStream();
                    }

                    // Copies the body in 1 KB chunks and overwrites the previous cache. When
                    // gifFile is null there is no storage root, so nothing is written and
                    // inputStream stays the live body stream.
                    if (inputStream != null && gifFile != null && gifFile.exists()) {
                        FileOutputStream fileOutputStream = new FileOutputStream(gifFile);
                        try {
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = inputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, len);
                            }
                        } finally {
                            fileOutputStream.close();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("DownloadStringRunnable", "" + e.getMessage());
            }

            // Whenever the cache file exists it is parsed, and it replaces any body stream
            // reference. A freshly created empty file makes the SAX parse throw, and parseStrings
            // logs that.
            if (gifFile != null && gifFile.exists()) {
                try {
                    inputStream = new FileInputStream(gifFile);
                } catch (Exception e) {
                    Log.e("DownloadStringRunnable", "" + e.getMessage());
                }
            }

            // With no cache file but a body stream in hand, the network stream is parsed directly.
            if (inputStream != null) {
                parseStrings(inputStream);
            }

            // Closed only after parsing, because the parse above may still be reading the body
            // stream.
            if (response != null) {
                response.close();
            }
        }
    }
}
