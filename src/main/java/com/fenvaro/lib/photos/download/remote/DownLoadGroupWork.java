/*
 * Downloads every file of a sticker group named in the input data and records the result in the
 * repository. executeWork loads the group's items. It fetches each item that is not downloaded, or
 * whose local file has gone, trying the primary URL prefix first and then the fallback. After each
 * item it publishes progress for the group. The sticker items are saved and the group marked
 * downloaded only after all items succeed; the first failed item ends the work with failure.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import common.StorageUtils;
import okhttp3.OkHttpClient;

import poster.PosterItem;
import poster.StickerGroup;
import poster.StickerItem;
import repository.CutoutRepository;
import repository.CutoutRepositoryProvider;

public class DownLoadGroupWork extends BaseDownLoadWork {

    public DownLoadGroupWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected ListenableWorker.Result executeWork(OkHttpClient client, Context context) {
        Data inputData = getInputData();
        String name = inputData.getString("groupName");
        String type = inputData.getString("downloadType");
        CutoutRepository repository = CutoutRepositoryProvider.getInstance(context).getRepository();
        // Missing inputs or a missing repository finish as success with nothing downloaded. A type
        // other than "sticker" also finishes as success, because the item list stays empty.
        if (type != null && name != null && repository != null) {
            List<PosterItem> items = new ArrayList<>();
            StickerGroup group = null;
            if (type.equals("sticker")) {
                items.addAll(repository.getStickerItemsByGroup(name));
                group = repository.getStickerGroup(name);
            }
            int size = items.size();
            boolean success;
            Data.Builder data = new Data.Builder();
            for (int i = 0, count = 0; i < size; i++) {
                PosterItem item = items.get(i);
                String urlPrefix = StorageUtils.getPrimaryUrlPrefix() + item.getName();
                if (!item.isDownloaded()) {// 本地未下载
                    // A null file means the path could not be prepared or lay outside the storage
                    // root, and this fails the whole group.
                    File file = prepareFile(context, item);
                    if (file == null) {
                        return ListenableWorker.Result.failure();
                    }
                    success = downloadFileWithProgress(client, file, urlPrefix);
                    if (!success) {
                        // The fallback writes to the same target file; any partial file left by an
                        // IOException in the first attempt has already been deleted.
                        success = downloadFileWithProgress(client, file, StorageUtils.getFallbackUrlPrefix() + item.getName());
                    }
                    if (success) {
                        item.setDownloaded(true);
                        item.setLocalPath(file.getPath());
                    }
                } else {// 本地已下载
                    // The database flag alone is not relied on: an item marked downloaded whose
                    // file is gone is fetched again.
                    File itemFile = new File(item.getLocalPath());
                    if (!itemFile.exists()) {
                        File file = prepareFile(context, item);
                        if (file == null) {
                            return ListenableWorker.Result.failure();
                        }
                        success = downloadFileWithProgress(client, file, urlPrefix);
                        if (!success) {
                            success = downloadFileWithProgress(client, file, StorageUtils.getFallbackUrlPrefix() + item.getName());
                        }
                        if (success) {
                            item.setDownloaded(true);
                            item.setLocalPath(file.getPath());
                        }
                    } else {
                        success = true;
                    }
                }

                // Returning here skips the save below, so items fetched earlier in this run are
                // not written to the repository.
                if (!success) {
                    return ListenableWorker.Result.failure();
                }
                count++;
                data.putString("key-download-group-name", name)
                        .putInt("key-download-state", 2)
                        .putFloat("key-download-progress", count * 1f / (float) size * 100f);
                setProgressAsync(data.build());
            }

            // 最后将所有配置文件保存到数据库
            if (type.equals("sticker")) {
                // Only StickerItem instances are saved. The list is built from the same objects
                // changed above, so their downloaded flags and local paths are persisted.
                List<StickerItem> itemList = new ArrayList<>();
                for (PosterItem item: items) {
                    if (item instanceof StickerItem) {
                        itemList.add((StickerItem) item);
                    }
                }
                repository.saveStickerItems(itemList);
                if (group != null) {
                    group.setDownloaded(true);
                    // updateTime records when the group finished downloading.
                    group.setUpdateTime(System.currentTimeMillis());
                    repository.updateStickerGroup(group);
                }
            }
        }
        return ListenableWorker.Result.success();
    }
}
