/*
 * Downloads the table file of one filter, chosen by the "id" input, into the path contentCacheFile
 * gives, then stores the result through the subclass's LutFilterDao. A missing id, dao or filter
 * row, or a cache path outside the luts directory, ends in failure. A non-2xx response or an
 * IOException gives retry so WorkManager runs the job again.
 */
package com.fenvaro.photos.selrolia;

import android.content.Context;
import android.util.Log;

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

public abstract class LutFilterDownloadWorker extends Worker {

    protected abstract LutFilterDao getLutDatabase();

    public LutFilterDownloadWorker(
            Context context,
            WorkerParameters workerParams
    ) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // -1 is both the default and the missing-input marker, so a filter whose id is -1 can't be
        // downloaded this way.
        final int filterId = getInputData().getInt("id", -1);
        if (filterId == -1) {
            return ListenableWorker.Result.failure();
        }

        LutFilterDao dao = getLutDatabase();
        if (dao == null) {
            return ListenableWorker.Result.failure();
        }

        LutFilter filter = dao.getFilterById(filterId);
        if (filter == null) {
            return ListenableWorker.Result.failure();
        }

        // The group name comes from the dao by groupId and must be set before getTableUrl and
        // contentCacheFile, which both build paths from it.
        filter.setGroupName(dao.getGroupName(filter.getGroupId()));

        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(StorageUtils.resolveUrl(filter.getTableUrl())).build();

        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                // Throws IllegalArgumentException for a group or table that resolves outside the
                // luts directory; the catch below turns that into failure, not retry.
                final String cacheFilePath = filter.contentCacheFile(getApplicationContext());

                // 准备下载
                ResponseBody respBody = response.body();

                if (respBody != null) {
                    // 开始下载
                    try (InputStream is = respBody.byteStream();) {
                        File file = new File(cacheFilePath);

                        // Stays true when the file already exists, and the write below then
                        // truncates and overwrites it.
                        boolean result = true;

                        if (!file.exists()) {
                            File parent = file.getParentFile();
                            boolean exist = false;
                            if (parent != null) {
                                if (!parent.exists()) {
                                    exist = parent.mkdirs();
                                } else {
                                    exist = true;
                                }
                            }

                            // The non-short-circuit & always runs createNewFile; result is true
                            // only when the file was created and its parent exists, so a file with
                            // no parent counts as not downloaded.
                            result = file.createNewFile() & exist;
                        }

                        if (result) {
                            try (FileOutputStream fos = new FileOutputStream(file);) {
                                byte[] buffer = new byte[1024];
                                int realloc;

                                while ((realloc = is.read(buffer)) != -1) {
                                    fos.write(buffer, 0, realloc);
                                }
                            }
                        }

                        // When result is false nothing is written, but the row is still stored
                        // with downloaded false and the job still succeeds.
                        filter.setDownloaded(result);
                        filter.setRequestUUID(null);
                        dao.updateFilters(filter);

                        return ListenableWorker.Result.success();
                    }

                }
            } else {
                return ListenableWorker.Result.retry();
            }

        } catch (IOException ex) {
            Log.e("LutFilterDownloader", "" + ex.getMessage());
            return ListenableWorker.Result.retry();
        } catch (IllegalArgumentException ex) {
            Log.e("LutFilterDownloader", "" + ex.getMessage());
            return ListenableWorker.Result.failure();
        }

        // Reached only when a successful response has no body.
        return ListenableWorker.Result.failure();
    }

}
