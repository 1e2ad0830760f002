/*
 * Base WorkManager worker that builds an OkHttp client for each run and hands it to the subclass's
 * executeWork, which uses the helpers here. prepareFile and prepareNamedFile turn a PosterItem
 * into a target path made of the storage root, the item type, an optional sub-directory and a file
 * name, and they refuse any path that resolves outside the storage root. downloadFile or
 * downloadFileWithProgress then stream a URL into that file. The helpers return null or false on
 * failure instead of throwing, so each subclass decides whether one failed item fails the whole
 * work.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import common.StorageUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import poster.PosterItem;
import util2.FileUtils;

public abstract class BaseDownLoadWork extends Worker {
    private final String logTag = "BaseDownLoadWork";

    public BaseDownLoadWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Returns the file for item at storage/type[/subDir]/fileName, or null when the storage path
     * is unavailable, any level escapes the storage root, or an IOException occurs. mkdir is
     * called for each missing directory on the way, and an existing file at the target is deleted
     * first so the download writes into a fresh file.
     */
    protected File prepareFile(Context context, PosterItem item) {
        String storagePath = StorageUtils.getStoragePath(context);
        if (storagePath == null) {
            return null;
        }
        File base = new File(storagePath + File.separator);
        File file = new File(storagePath + File.separator + item.getType());
        // The type comes from item data, so a value such as "../x" could resolve outside the root;
        // the same check runs again for the sub-directory and for the final file.
        if (!isInsideDir(base, file)) {
            return null;
        }
        if (!file.exists()) {
            file.mkdir();
        }
        File file2;
        if (item.getSubDir() != null) {
            File file3 = new File(file, File.separator + item.getSubDir());
            if (!isInsideDir(base, file3)) {
                return null;
            }
            if (!file3.exists()) {
                file3.mkdir();
            }
            file2 = new File(file3, File.separator + item.getFileName());
        } else {
            file2 = new File(file, File.separator + item.getFileName());
        }
        if (!isInsideDir(base, file2)) {
            return null;
        }

        try {
            if (file2.exists()) {
                FileUtils.deleteFile(file2);
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file2;
    }

    /**
     * Same layout and checks as prepareFile, except that the caller supplies the file name instead
     * of item.getFileName(), which lets one item own several files in the same directory.
     */
    protected File prepareNamedFile(Context context, PosterItem item, String fileName) {
        String storagePath = StorageUtils.getStoragePath(context);
        if (storagePath == null) {
            return null;
        }
        File base = new File(storagePath + File.separator);
        File file = new File(storagePath + File.separator + item.getType());
        if (!isInsideDir(base, file)) {
            return null;
        }
        if (!file.exists()) {
            file.mkdir();
        }
        File file2;
        if (item.getSubDir() != null) {
            File file3 = new File(file, File.separator + item.getSubDir());
            if (!isInsideDir(base, file3)) {
                return null;
            }
            if (!file3.exists()) {
                file3.mkdir();
            }
            file2 = new File(file3, File.separator + fileName);
        } else {
            file2 = new File(file, File.separator + fileName);
        }
        if (!isInsideDir(base, file2)) {
            return null;
        }

        try {
            if (file2.exists()) {
                FileUtils.deleteFile(file2);
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file2;
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links. The separator is
     * appended before the prefix test, so a base of /data/a rejects /data/ab/x but accepts
     * /data/a/x and /data/a itself. Any IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // A new client is built on every run, so nothing is shared between work instances.
        OkHttpClient client = new OkHttpClient.Builder()
                .build();
        return executeWork(client, getApplicationContext());
    }

    protected abstract ListenableWorker.Result executeWork(OkHttpClient client, Context context);

    /**
     * Streams url into file and publishes per-chunk progress through setProgressAsync under the
     * file name with state 2. Returns false for a non-2xx response, a missing body or an
     * IOException; in the last case the partial file is deleted.
     */
    protected boolean downloadFileWithProgress(OkHttpClient client, File file, String url) {
        long responseContentLen;
        Data.Builder data = new Data.Builder();
        Request request = new Request.Builder()
                .url(StorageUtils.resolveUrl(url))
                .build();
        FileOutputStream outStream = null;
        InputStream inputStream = null;
        try {
            Response httpResponse = client.newCall(request)
                    .execute();
            if (!httpResponse.isSuccessful()) {
                httpResponse.close();
                return false;
            }
            ResponseBody response = httpResponse.body();
            if (response == null) return false;
            responseContentLen = response.contentLength();

            inputStream = response.byteStream();
            outStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            long downloadedSize = 0;// 已下载
            int progress;
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);

                downloadedSize += len;
                // contentLength is -1 when the server sends no length, and progress then stays 0.
                // For example, 2048 of 4096 bytes gives 50. The multiplication is done in long, so
                // large files don't overflow before the division.
                progress = responseContentLen > 0 ? (int) (downloadedSize * 100 / responseContentLen) : 0;
                // The same builder is reused, so each call overwrites the three keys.
                data.putString("key-download-group-name", file.getName())
                        .putInt("key-download-state", 2)
                        .putInt("key-download-progress", progress);
                setProgressAsync(data.build());
            }

        } catch (IOException e) {
            Log.e(logTag, "downloadFile e=" + e.getMessage());
            file.delete();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Same request, error handling and cleanup as downloadFileWithProgress, but without progress
     * reporting.
     */
    protected boolean downloadFile(OkHttpClient client, File file, String url) {
        Request request = new Request.Builder()
                .url(StorageUtils.resolveUrl(url))
                .build();
        FileOutputStream outStream = null;
        InputStream inputStream = null;
        try {
            Response httpResponse = client.newCall(request)
                    .execute();
            if (!httpResponse.isSuccessful()) {
                httpResponse.close();
                return false;
            }
            ResponseBody response = httpResponse.body();
            if (response == null) return false;

            inputStream = response.byteStream();
            outStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1){
                outStream.write(buffer,0,len);
            }
        } catch (IOException e) {
            Log.e(logTag, "downloadFile e=" + e.getMessage());
            file.delete();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }
}
