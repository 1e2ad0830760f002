/*
 * Downloads one remote asset for a single item and records the outcome in the repository.
 * enqueueSingleFile builds a primary URL and a CDN URL from the item's download path, packs them
 * with the path and type into the work input, and schedules a one-time job that waits for a
 * network connection; the LiveData it returns tracks that job by id. executeWork, run later by
 * WorkManager through BaseDownLoadWork, reads the same input keys, loads the matching item from
 * CutoutRepository by type, downloads into the file from prepareFile, and writes back either
 * completed or reset download fields. The key strings and type names must stay identical between
 * the two methods.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import java.io.File;

import okhttp3.OkHttpClient;

import common.AppConfig;
import poster.CutoutBackground;
import poster.DownloadableItem;
import poster.Font;
import poster.FreeBackground;
import poster.Mosaic;
import poster.PosterCover;
import poster.PosterItem;
import poster.StickerItem;
import repository.CutoutRepository;
import repository.CutoutRepositoryProvider;

public class DownLoadSingleFileWork extends BaseDownLoadWork {

    public DownLoadSingleFileWork(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Every path except a completed download ends in Result.failure(): missing input, no
     * repository, an unrecognised type, no item found, no file prepared, or both download attempts
     * failing. downloadPathCdn is not part of the null check below.
     */
    @Override
    protected Result executeWork(OkHttpClient okHttpClient, Context context) {
        Data inputData = getInputData();
        String keyUri = inputData.getString("key-uri");
        String downloadPath = inputData.getString("downloadPath");
        String downloadType = inputData.getString(("downloadType"));
        String downloadPathCdn = inputData.getString(("downloadPathCdn"));
        // keyUri, downloadPath and downloadType all come from enqueueSingleFile; if any is absent
        // the method falls through to the final failure.
        if (keyUri != null && downloadPath != null && downloadType != null) {
            CutoutRepository cutoutRepository =
                    CutoutRepositoryProvider.getInstance(context).getRepository();
            if (cutoutRepository != null) {
                // The type string selects both the repository getter here and the update call
                // below; a type not in this chain leaves item null and the job fails. downloadPath
                // doubles as the lookup key, so it must match what the repository stored.
                DownloadableItem item = null;
                if (downloadType.equals("sticker"))
                    item = cutoutRepository.getSticker(downloadPath);
                else if (downloadType.equals("free_background"))
                    item = cutoutRepository.getFreeBackground(downloadPath);
                else if (downloadType.equals("poster_cover"))
                    item = cutoutRepository.getPosterCover(downloadPath);
                else if (downloadType.equals("splicing_cover"))
                    item = cutoutRepository.getSplicingCover(downloadPath);
                else if (downloadType.equals("cutout_background"))
                    item = cutoutRepository.getCutoutBackground(downloadPath);
                else if (downloadType.equals("mosaic"))
                    item = cutoutRepository.getMosaic(downloadPath);
                else if (downloadType.equals("font"))
                    item = cutoutRepository.getFont(downloadPath);
                if (item != null) {
                    // prepareFile comes from the base class; a null return means there is nowhere
                    // to write, and the job fails without touching the item.
                    File file = prepareFile(context, item);
                    if (file != null) {
                        // The CDN URL is tried first and the primary URL only if that fails. When
                        // AppConfig.isChina is set, both inputs hold the same URL, so the fallback
                        // repeats the same request.
                        boolean hasDownLoadSuccess = downloadFileWithProgress(okHttpClient, file, downloadPathCdn);
                        if (!hasDownLoadSuccess) {
                            hasDownLoadSuccess = downloadFileWithProgress(okHttpClient, file, keyUri);
                        }
                        if (hasDownLoadSuccess) {
                            // Stickers get only these two fields before their update call; every
                            // other type below also gets its download state, progress and load
                            // state set.
                            item.setDownloaded(true);
                            item.setLocalPath(file.getPath());
                            // mark the item as downloaded: state 2, progress 100
                            if (downloadType.equals("sticker"))
                                cutoutRepository.updateSticker((StickerItem) item);
                            else if (downloadType.equals("free_background")){
                                // Each cast relies on the repository getter for the same type
                                // string having returned this class; a mismatch would throw
                                // ClassCastException here.
                                FreeBackground freeBackground=(FreeBackground) item;
                                freeBackground.setDownloadState(2);
                                freeBackground.setDownloadProgress(100);
                                freeBackground.setLoadState(2);
                                cutoutRepository.updateFreeBackground(freeBackground);
                            } else if (downloadType.equals("poster_cover")) {
                                PosterCover posterCover=(PosterCover) item;
                                posterCover.setDownloadState(2);
                                posterCover.setDownloadProgress(100);
                                posterCover.setLoadState(2);
                                cutoutRepository.updatePosterCover(posterCover);
                            } else if (downloadType.equals("splicing_cover")) {
                                PosterItem posterItem=(PosterItem) item;
                                posterItem.setDownloadState(2);
                                posterItem.setDownloadProgress(100);
                                posterItem.setLoadState(2);
                                cutoutRepository.updateSplicingCover(posterItem);
                            } else if (downloadType.equals("cutout_background")){
                                CutoutBackground cutoutBackground=(CutoutBackground) item;
                                cutoutBackground.setDownloadState(2);
                                cutoutBackground.setDownloadProgress(100);
                                cutoutBackground.setLoadState(2);
                                cutoutRepository.updateCutoutBackground(cutoutBackground);

                            } else if (downloadType.equals("mosaic")){
                                Mosaic mosaic=(Mosaic) item;
                                mosaic.setDownloadState(2);
                                mosaic.setDownloadProgress(100);
                                mosaic.setLoadState(2);
                                cutoutRepository.updateMosaic(mosaic);
                            } else if (downloadType.equals("font")){
                                Font font=(Font) item;
                                font.setDownloadState(2);
                                font.setDownloadProgress(100);
                                font.setLoadState(2);
                                cutoutRepository.updateFont(font);
                            }
                            return Result.success();
                        } else {
                            // reset the item to the downloadable state: state 1, progress 0
                            if (!downloadType.equals("sticker")) {
                                // Stickers are skipped in this reset, so a failed sticker keeps
                                // whatever state it had. The other types go back to download state
                                // 1, progress 0 and load state 0.
                                if (downloadType.equals("free_background")) {
                                    FreeBackground freeBackground=(FreeBackground) item;
                                    freeBackground.setDownloadState(1);
                                    freeBackground.setDownloadProgress(0);
                                    freeBackground.setLoadState(0);
                                    cutoutRepository.updateFreeBackground(freeBackground);
                                } else if (downloadType.equals("poster_cover")) {
                                    PosterCover posterCover=(PosterCover) item;
                                    posterCover.setDownloadState(1);
                                    posterCover.setDownloadProgress(0);
                                    posterCover.setLoadState(0);
                                    cutoutRepository.updatePosterCover(posterCover);
                                } else if (downloadType.equals("splicing_cover")) {
                                    PosterItem posterItem=(PosterItem) item;
                                    posterItem.setDownloadState(1);
                                    posterItem.setDownloadProgress(0);
                                    posterItem.setLoadState(0);
                                    cutoutRepository.updateSplicingCover(posterItem);
                                } else if (downloadType.equals("cutout_background")){
                                    CutoutBackground cutoutBackground=(CutoutBackground) item;
                                    cutoutBackground.setDownloadState(1);
                                    cutoutBackground.setDownloadProgress(0);
                                    cutoutBackground.setLoadState(0);
                                    cutoutRepository.updateCutoutBackground(cutoutBackground);

                                } else if (downloadType.equals("mosaic")){
                                    Mosaic mosaic=(Mosaic) item;
                                    mosaic.setDownloadState(1);
                                    mosaic.setDownloadProgress(0);
                                    mosaic.setLoadState(0);
                                    cutoutRepository.updateMosaic(mosaic);
                                } else if (downloadType.equals("font")){
                                    Font font=(Font) item;
                                    font.setDownloadState(1);
                                    font.setDownloadProgress(0);
                                    font.setLoadState(0);
                                    cutoutRepository.updateFont(font);
                                }
                            }
                            // After the reset, the job publishes progress with key-download-state
                            // 3 so observers of the LiveData can see the failed attempt, and then
                            // falls through to Result.failure().
                            Data.Builder outputData = new Data.Builder();
                            outputData.putInt("key-download-state",
                                    3);
                            setProgressAsync(outputData.build());
                        }
                    }
                }
            }
        }
        return Result.failure();
    }

    /**
     * Returns a LiveData of the scheduled job's WorkInfo, so callers can watch its state and
     * progress. The region flag picks the hosts: in China both URLs share one host, and elsewhere
     * the CDN and primary URLs point at different hosts. In both cases item.getDownloadPath() is
     * appended verbatim; for example, a path "a/b.png" becomes the tail of each URL.
     */
    public static LiveData<WorkInfo> enqueueSingleFile(Context context,
                                                       DownloadableItem item) {
        String keyUri;
        String downloadPathCdn;
        if (AppConfig.isChina){
            keyUri="https://storage-cn.example/photolib/"+item.getDownloadPath();
            downloadPathCdn="https://storage-cn.example/photolib/"+item.getDownloadPath();
        }else {
            keyUri="https://storage-intl.example/photolib/"+item.getDownloadPath();
            downloadPathCdn="https://cdn.example/photolib/"+item.getDownloadPath();
        }

        // WorkManager is given the application context, so no shorter-lived context is retained by
        // the scheduling call.
        final Context applicationContext = context.getApplicationContext();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // These keys must match the ones read in executeWork. downloadPath is sent on its own as
        // well as inside the URLs because executeWork uses it as the repository lookup key.
        Data inputData = new Data.Builder()
                .putString("key-uri", keyUri)
                .putString("downloadPathCdn", downloadPathCdn)
                .putString("downloadPath", item.getDownloadPath())
                .putString("downloadType", item.getDownloadType())
                .build();
        // Tagging with the download path lets other code find or cancel the job by that path. No
        // uniqueness policy is set, so enqueuing the same item twice schedules two jobs.
        WorkRequest workRequest = new OneTimeWorkRequest.Builder(DownLoadSingleFileWork.class)
                .setConstraints(constraints)
                .setInputData(inputData)
                .addTag(item.getDownloadPath())
                .build();
        WorkManager workManager = WorkManager.getInstance(applicationContext);
        workManager.enqueue(workRequest);
        return workManager.getWorkInfoByIdLiveData(workRequest.getId());
    }
}
