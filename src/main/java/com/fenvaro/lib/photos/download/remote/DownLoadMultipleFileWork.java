/*
 * Schedules and runs the download of a cutout stencil's preview, mask and thumbnail images.
 * enqueueMultipleFileWork builds host-specific URLs from the item name, enqueues a
 * network-constrained one-time request tagged with that name, and returns LiveData for its status.
 * executeWork looks the stencil up by that name and prepares one file per image. It downloads each
 * image from one host, using a second host as fallback, and writes the new paths and a final state
 * back to the repository. The work succeeds only when every queued image is saved.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import common.AppConfig;
import okhttp3.OkHttpClient;

import poster.CutoutStencil;
import poster.DownloadTarget;
import poster.PosterItem;
import repository.CutoutRepository;
import repository.CutoutRepositoryProvider;

public class DownLoadMultipleFileWork extends BaseDownLoadWork {

    /**
     * The hosts depend on AppConfig.isChina; outside China the regular URL and the CDN URL use
     * different hosts. Each call enqueues a new request rather than unique work, so repeated calls
     * for the same item run separately. Callers observe progress and state through the returned
     * LiveData.
     */
    public static LiveData<WorkInfo> enqueueMultipleFileWork(Context context, PosterItem cutoutItem) {
        String downloadPath;
        String downloadPathCdn;
        if (AppConfig.isChina) {
            downloadPath = "https://files-a.example/lib/"
                    + cutoutItem.getName();
            downloadPathCdn = "https://files-a.example/lib/"
                    + cutoutItem.getName();
        } else {
            downloadPath = "https://files-b.example/lib/"
                    + cutoutItem.getName();
            downloadPathCdn = "https://files-c.example/lib/"
                    + cutoutItem.getName();
        }
        Context appContext = context.getApplicationContext();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // The plain item name goes under "downloadPath" because executeWork uses it as the
        // repository key; the full URL goes under "key-uri".
        Data input = new Data.Builder()
                .putString("key-uri", downloadPath)
                .putString("downloadPathCdn", downloadPathCdn)
                .putString("downloadPath", cutoutItem.getName())
                .putString("downloadType", cutoutItem.getType())
                .build();
        WorkRequest work = new OneTimeWorkRequest.Builder(DownLoadMultipleFileWork.class)
                .setConstraints(constraints)
                .setInputData(input)
                .addTag(cutoutItem.getName())
                .build();
        WorkManager workManager = WorkManager.getInstance(appContext);
        workManager.enqueue(work);
        LiveData<WorkInfo> workInfoLD = workManager.getWorkInfoByIdLiveData(work.getId());
        return workInfoLD;
    }

    private final String tag = "DownLoadMultipleFileWork";

    public DownLoadMultipleFileWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected ListenableWorker.Result executeWork(OkHttpClient client, Context context) {
        Data inputData = getInputData();
        String downloadPath = inputData.getString("key-uri");
        String requestPath = inputData.getString("downloadPath");
        String type = inputData.getString("downloadType");
        inputData.getString("downloadPathCdn");
        // key-uri must be present, but the download URLs come from the stencil itself.
        if (downloadPath != null && requestPath != null && type != null) {
            CutoutRepository repository = CutoutRepositoryProvider.getInstance(context).getRepository();
            // Any other type, a missing repository or a missing stencil ends in failure.
            if (repository != null && type.equals("cutout_stencil")) {
               CutoutStencil item = repository.getCutoutStencil(requestPath);
               List<DownloadTarget> targetList = new ArrayList<>();
               if (item != null) {
                   // 下载中心图
                   File file0 = prepareNamedFile(context, item, item.previewRect());
                   // The type codes 0, 1 and 2 tell the loop below which path setter to call.
                   DownloadTarget target0 = new DownloadTarget(file0, item.previewUrl(), 0);
                   // Preview and mask are queued only when they have a URL. An earlier local copy
                   // is deleted first, so a failed download leaves no stale file behind.
                   if (!TextUtils.isEmpty(item.previewUrl())) {
                       if (TextUtils.isEmpty(item.previewPath())) {
                           targetList.add(target0);
                       } else {
                           File file = new File(item.previewPath());
                           if (file.exists()) {
                               file.delete();
                           }
                           targetList.add(target0);
                       }
                   }
                   // 下载蒙版图
                   File file1 = prepareNamedFile(context, item, item.maskFileName());
                   DownloadTarget target1 = new DownloadTarget(file1, item.maskUrl(), 1);
                    if (!TextUtils.isEmpty(item.maskUrl())) {
                        if (TextUtils.isEmpty(item.maskPath())) {
                            targetList.add(target1);
                        } else {
                            File file = new File(item.maskPath());
                            if (file.exists()) {
                                file.delete();
                            }
                            targetList.add(target1);
                        }
                    }
                   // 下载缩略图
                   File file2 = prepareNamedFile(context, item, item.thumbFileName());
                   DownloadTarget target2 = new DownloadTarget(file2, item.thumbUrl(), 2);
                   // The thumbnail is queued even without a URL. The loop then skips it, it is not
                   // counted as a success, and the work fails.
                   if (TextUtils.isEmpty(item.thumbPath())) {
                       targetList.add(target2);
                   } else {
                       File file = new File(item.thumbPath());
                       if (file.exists()) {
                           file.delete();
                       }
                       targetList.add(target2);
                   }

                   Data.Builder data = new Data.Builder();
                   boolean success = false;
                   int succCount = 0;
                   for (int i = 0; i < targetList.size(); i++) {
                       DownloadTarget target = targetList.get(i);
                       File file = target.getFile();
                       String url = target.getUrl();
                       // A null file from prepareNamedFile or an empty URL is skipped, and it also
                       // counts against success.
                       if (file != null && !TextUtils.isEmpty(url)) {
                           // Both hosts here are the non-China ones, tried in the same order
                           // whatever AppConfig.isChina says: the CDN host first, then the regular
                           // host.
                           success = downloadFile(client, file,  "https://files-c.example/lib/" + url);
                           if (!success) {
                              success =  downloadFile(client, file,  "https://files-b.example/lib/" + url);
                           }
                           if (success) {
                               if (target.getType() == 0) {
                                   item.setPreviewPath(file.getPath());
                               } else if (target.getType() == 1) {
                                   item.setMaskPath(file.getPath());
                               } else if (target.getType() == 2) {
                                   item.setThumbPath(file.getPath());
                               }
                               succCount++;
                           }
                       }
                       // Progress uses the index before this target finished, so three targets
                       // publish 0, 33 and 66, and this loop never publishes 100.
                       int progress = (int) (i * 1f / (float) targetList.size() * 100);
                       data.putString("key-download-multiple-name", item.getMultipleName())
                               .putInt("key-download-state", 2)
                               .putInt("key-download-multiple-progress", progress);
                       setProgressAsync(data.build());
                   }

                   // targetList always holds at least the thumbnail, so this test cannot pass on
                   // an empty list.
                   if (succCount == targetList.size()) {
                       // State 2, progress 100 and multiple state 2 mark the stencil complete, and
                       // the paths set above are saved with it.
                       item.setState(2);
                       item.setProgress(100);
                       item.setMultipleState(2);
                       repository.updateCutoutStencil(item);
                       return ListenableWorker.Result.success();
                   } else {
                       // On partial failure the stencil is reset to state 1, progress 0 and
                       // multiple state 0. Paths from the targets that did succeed are still
                       // saved, and state 3 is published for observers.
                       item.setState(1);
                       item.setProgress(0);
                       item.setMultipleState(0);
                       repository.updateCutoutStencil(item);
                       data.putInt("key-download-state", 3);
                       setProgressAsync(data.build());
                       return ListenableWorker.Result.failure();
                   }
               }
            }
        }

        return ListenableWorker.Result.failure();
    }
}
