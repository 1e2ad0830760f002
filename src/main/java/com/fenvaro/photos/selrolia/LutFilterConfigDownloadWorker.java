/*
 * Syncs the LUT catalogue as a WorkManager job: doWork fetches the remote version string and, only
 * when checkVersion succeeds, downloads the filter list and merges it through the subclass's
 * LutFilterDao. Groups are merged first and then the filters of each remote group, both matched to
 * local rows by id. New rows are inserted, every matched row is updated with remote data, and
 * local rows missing remotely are updated with removeLater set; pruneRemoved then deletes the
 * flagged filters and groups. Subclasses supply version storage, the updated flag, the
 * update-needed check and the dao.
 */
package com.fenvaro.photos.selrolia;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import common.StorageUtils;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class LutFilterConfigDownloadWorker extends Worker {

    protected abstract String getLocalVersion();

    protected abstract void saveVersion(String version);

    /**
     * Called with false when a new version is saved and with true once a downloaded list has been
     * merged.
     */
    protected abstract void setUpdated(boolean updated);

    protected abstract LutFilterDao getLutDatabase();

    /**
     * Asked only when the remote version equals a non-empty local one; true makes checkVersion
     * return failure, so doWork ends without downloading.
     */
    protected abstract boolean isUpdateNeeded();

    public LutFilterConfigDownloadWorker(
            Context context,
            WorkerParameters workerParams
    ) {
        super(context, workerParams);
    }

    private ListenableWorker.Result checkVersion(OkHttpClient client) {
        String url;

        // Attempts 0, 2, 4 use the first host and attempts 1, 3, 5 the second, so each retry
        // switches hosts.
        int runAttemptCount = getRunAttemptCount();
        if (runAttemptCount % 2 == 0) {
            url = "https://photos.example/facamera/luts/version";
        } else{
            url = "https://storage.example/facamera/luts/version";
        }

        Request request = new Request.Builder().url(StorageUtils.resolveUrl(url)).build();
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody respBody = response.body();

                if (respBody != null) {
                    // The whole body is compared as read, with no trimming, so "1.2\n" does not
                    // match a stored "1.2".
                    String latestVersion = respBody.string();

                    if (TextUtils.isEmpty(latestVersion)) {
                        return ListenableWorker.Result.retry();
                    }

                    // 与当前使用版本比较
                    String version = getLocalVersion();
                    // An empty local version always counts as out of date, so the remote one is
                    // saved.
                    if (!TextUtils.isEmpty(version) && latestVersion.equals(version)) {
                        if (isUpdateNeeded()) {
                            return ListenableWorker.Result.failure();
                        }

                        // Matching versions still return success, and doWork then downloads and
                        // merges the list anyway.
                        return ListenableWorker.Result.success();
                    }

                    // The new version is stored before the list is fetched, and setUpdated(false)
                    // marks the merge as still pending until downloadLutList sets it to true.
                    saveVersion(latestVersion);
                    setUpdated(false);
                    return ListenableWorker.Result.success();
                }

                return ListenableWorker.Result.retry();
            } else {
                return ListenableWorker.Result.retry();
            }

        } catch (IOException ignore) { }

        // Reached when the request or body read throws IOException, which is retried like an HTTP
        // error.
        return ListenableWorker.Result.retry();
    }

    /**
     * Returns success without merging when the body is missing or empty or the parsed list is null
     * or empty; only a non-2xx response or an IOException gives retry.
     */
    private ListenableWorker.Result downloadLutList(OkHttpClient client) {
        String url;

        int runAttemptCount = getRunAttemptCount();
        if (runAttemptCount % 2 == 0) {
            url = "https://photos.example/facamera/luts/luts.json";
        } else{
            url = "https://storage.example/facamera/luts/luts.json";
        }

        Request request = new Request.Builder().url(StorageUtils.resolveUrl(url)).build();
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody respBody = response.body();

                if (respBody != null) {
                    String lutsJson = respBody.string();

                    if (!TextUtils.isEmpty(lutsJson)) {
                        ParameterizedType type = Types.newParameterizedType(List.class, LutFilterGroup.class);

                        //noinspection unchecked
                        List<LutFilterGroup> remoteGroups = (List<LutFilterGroup>) new Moshi.Builder().build()
                                .adapter(type)
                                .fromJson(lutsJson);
                        if (remoteGroups != null && !remoteGroups.isEmpty()) {
                            LutFilterDao dao = getLutDatabase();

                            // Order matters: groups are stored before their filters, the updated
                            // flag is set after both, and rows flagged removeLater are deleted
                            // last.
                            mergeGroups(dao, remoteGroups);
                            mergeAllFilters(dao, remoteGroups);

                            // 更新
                            setUpdated(true);
                            // 更新后置处理(清除不再使用或移除的滤镜lut资源)
                            pruneRemoved(dao);
                        }
                    }

                }
            } else {
                return ListenableWorker.Result.retry();
            }

        } catch (IOException ex) {
            Log.e("FilterConfigDownload", "" + ex.getMessage());
            return ListenableWorker.Result.retry();
        }

        return ListenableWorker.Result.success();
    }

    /**
     * Deletes every row the dao reports as flagged, whether flagged in this run or an earlier one,
     * with filters removed before groups. Both lists are read before either delete runs.
     */
    private void pruneRemoved(LutFilterDao dao) {
        List<LutFilterGroup> removeLaterGroups = dao.getRemoveLaterGroups();
        List<LutFilter> removeLaterFilters = dao.getRemoveLaterFilters();

        if (removeLaterFilters != null && !removeLaterFilters.isEmpty()) {
            for (LutFilter filter : removeLaterFilters) {
                if (filter.isDownloaded()) {
                    filter.deleteContent();
                }
            }

            dao.deleteFilters(removeLaterFilters);
        }

        if (removeLaterGroups != null && !removeLaterGroups.isEmpty()) {
            dao.deleteGroups(removeLaterGroups);
        }
    }

    @Override
    public ListenableWorker.Result doWork() {
        final OkHttpClient client = new OkHttpClient();

        ListenableWorker.Result result;
        // Only a Success from checkVersion goes on to the download; retry or failure is returned
        // unchanged.
        if ((result = checkVersion(client)) instanceof ListenableWorker.Result.Success) {
            return downloadLutList(client);
        }

        return result;
    }

    private void mergeGroups(final LutFilterDao dao, List<LutFilterGroup> remoteGroups) {
        List<LutFilterGroup> localGroups = dao.getAllGroups();

        // With no local groups there is nothing to diff, so every remote group is inserted
        // directly.
        if (localGroups.isEmpty()) {
            dao.insertGroups(remoteGroups);
        } else {
            final List<LutFilterGroup> mInsertGroups = new ArrayList<>();
            final List<LutFilterGroup> mUpdateGroups = new ArrayList<>();
            final List<LutFilterGroup> mDeleteGroups = new ArrayList<>();

            // areContentsTheSame returns false for every pair, so every id match is reported
            // through onChanged and updated with the remote object.
            DiffHelper.dispatchDiff(localGroups, remoteGroups, new DiffUtil.ItemCallback<LutFilterGroup>() {
                @Override
                public boolean areItemsTheSame(LutFilterGroup oldItem, LutFilterGroup newItem) {
                    return oldItem.getId() == newItem.getId();
                }

                @Override
                public boolean areContentsTheSame(LutFilterGroup oldItem, LutFilterGroup newItem) {
                    // 不检查内容 直接更新最新的
                    return false;
                }
            }, new ListUpdateCallback() {
                // The steps run from the end of the list, so the items from a position on are
                // already the remote list's last ones; size tracks the list's length meanwhile.
                private int size = localGroups.size();

                @Override
                public void onMoved(int position, int count) {
                    // 不处理移动
                }

                @Override
                public void onInserted(int position, int count) {
                    // 插入新的
                    size += count;
                    // Example: with 2 local groups and 3 remote, onInserted(2, 1) raises size to 3
                    // and start = 3 - 3 + 2 = 2, taking the third remote group.
                    int start = remoteGroups.size() - size + position;
                    mInsertGroups.addAll(mInsertGroups.size(), remoteGroups.subList(start, start + count));
                }

                @Override
                public void onRemoved(int position, int count) {
                    // 旧的被删除 更新isremovelater标志
                    size -= count;
                    // Positions below the current step still index the untouched local prefix, so
                    // removed items are read straight from localGroups.
                    mDeleteGroups.addAll(mDeleteGroups.size(), localGroups.subList(position, position + count));
                }

                @Override
                public void onChanged(int position, int count, Object payload) {
                    // 更新已有的
                    int start = remoteGroups.size() - size + position;
                    mUpdateGroups.addAll(mUpdateGroups.size(), remoteGroups.subList(start, start + count));
                }
            });

            // Removed groups are not deleted here; they are stored with removeLater set so
            // pruneRemoved can delete them after the filters have been merged.
            if (!mDeleteGroups.isEmpty()) {
                for (LutFilterGroup deleteGroup : mDeleteGroups) {
                    deleteGroup.setRemoveLater(true);
                }
                mUpdateGroups.addAll(mUpdateGroups.size(), mDeleteGroups);
            }

            if (!mUpdateGroups.isEmpty()) {
                dao.updateGroups(mUpdateGroups);
            }

            // Updates are written before inserts, and the flagged groups go out with the same
            // update call.
            if (!mInsertGroups.isEmpty()) {
                dao.insertGroups(mInsertGroups);
            }
        }
    }

    private void mergeAllFilters(LutFilterDao dao, List<LutFilterGroup> remoteGroups) {
        if (remoteGroups == null || remoteGroups.isEmpty()) {
            return;
        }

        for (LutFilterGroup filterGroup : remoteGroups) {
            mergeGroupFilters(dao, filterGroup);
        }
    }

    private void mergeGroupFilters(final LutFilterDao dao, final LutFilterGroup remoteFilterGroup) {
        // A remote group with no filters returns early, so its local filters are neither updated
        // nor flagged for removal.
        List<LutFilter> remoteFilters = remoteFilterGroup.getChildren();

        if (remoteFilters == null || remoteFilters.isEmpty()) {
            return;
        }

        // Only filters stored under the same group id are compared, so a filter's identity is its
        // id within one group.
        List<LutFilter> localFilters = dao.getFiltersByGroupId(remoteFilterGroup.getId());

        if (localFilters != null && !localFilters.isEmpty()) {
            final List<LutFilter> mInsertFilter = new ArrayList<>();
            final List<LutFilter> mUpdateFilter = new ArrayList<>();
            final List<LutFilter> mDeleteFilter = new ArrayList<>();

            DiffHelper.dispatchDiff(localFilters, remoteFilters, new DiffUtil.ItemCallback<LutFilter>() {
                @Override
                public boolean areItemsTheSame(LutFilter oldItem, LutFilter newItem) {
                    return oldItem.getId() == newItem.getId();
                }

                @Override
                public boolean areContentsTheSame(LutFilter oldItem, LutFilter newItem) {
                    // 不检查内容 直接更新最新的
                    return false;
                }
            }, new ListUpdateCallback() {
                // The steps run from the end of the list, so the items from a position on are
                // already the remote list's last ones; size tracks the list's length meanwhile.
                private int size = localFilters.size();

                @Override
                public void onMoved(int position, int count) {
                    // 不处理移动
                }

                @Override
                public void onInserted(int position, int count) {
                    // 插入新的
                    size += count;
                    int start = remoteFilters.size() - size + position;
                    mInsertFilter.addAll(mInsertFilter.size(), remoteFilters.subList(start, start + count));
                }

                @Override
                public void onRemoved(int position, int count) {
                    // 更新isRemove作废标志
                    size -= count;
                    mDeleteFilter.addAll(mDeleteFilter.size(), localFilters.subList(position, position + count));
                }

                @Override
                public void onChanged(int position, int count, Object payload) {
                    // 更新已有的
                    int start = remoteFilters.size() - size + position;
                    mUpdateFilter.addAll(mUpdateFilter.size(), remoteFilters.subList(start, start + count));
                }
            });

            if (!mDeleteFilter.isEmpty()) {
                for (LutFilter deleteFilter : mDeleteFilter) {
                    deleteFilter.setRemoveLater(true);
                }
                mUpdateFilter.addAll(mUpdateFilter.size(), mDeleteFilter);
            }

            if (!mUpdateFilter.isEmpty()) {
                dao.updateFilters(mUpdateFilter);
            }

            if (!mInsertFilter.isEmpty()) {
                dao.insertFilters(mInsertFilter);
            }

        } else {
            // With no local filters for this group, all remote ones are inserted without a diff.
            dao.insertFilters(remoteFilters);
        }
    }
}
