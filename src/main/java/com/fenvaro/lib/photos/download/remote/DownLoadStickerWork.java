/*
 * Downloads every sticker file of one sticker group plus the group's thumbnail, then marks the
 * group as downloaded. enqueueGroup schedules a one-time job, gated on network, that carries only
 * the group name. executeWork loads the group and its stickers from CutoutRepository, calls
 * fetchStickerList to fill in sticker rows from the remote sticker.json when none exist, calls
 * downloadGroupFiles for the thumbnail, and then downloads each missing sticker, publishing
 * progress after each one. Sticker and group rows are written back only after every sticker has
 * succeeded.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import common.StorageUtils;
import poster.StickerGroup;
import poster.StickerItem;
import repository.CutoutRepository;
import repository.CutoutRepositoryProvider;
import util2.FileUtils;
import util2.FileUtils2;

public class DownLoadStickerWork extends BaseDownLoadWork {

    public DownLoadStickerWork(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * A missing group name, repository or group row returns success without doing any work. Only a
     * failed list fetch, an unprepared file or a failed sticker download returns failure.
     */
    @Override
    protected Result executeWork(OkHttpClient okHttpClient, Context context) {
        Data inputData = getInputData();
        String groupName = inputData.getString("groupName");
        CutoutRepository cutoutRepository =
                CutoutRepositoryProvider.getInstance(context).getRepository();
        if (groupName != null && cutoutRepository != null) {
            List<StickerItem> stickers = cutoutRepository.getStickersByGroup(groupName);
            StickerGroup group = cutoutRepository.getStickerGroup(groupName);
            //1. sticker group 信息
            if (group != null) {
                // 2. sticker list
                if(stickers.isEmpty()){
                    // After a fetch the list is read again from the repository, so the loop sees
                    // whatever fetchStickerList inserted. That can still be empty if the response
                    // held no stickers; with size 0 the loop never runs and the group is still
                    // marked downloaded.
                    if(!fetchStickerList(groupName,cutoutRepository)){
                        return Result.failure();
                    }else{
                        stickers=cutoutRepository.getStickersByGroup(groupName);
                    }
                }
                // 3. 下载 sticker group 文件
                downloadGroupFiles(okHttpClient,context,group);
                // 4. 下载 sticker
                int size = stickers.size();
                // The result of the thumbnail download is not checked, so a thumbnail failure does
                // not fail the job. This builder is reused across iterations, and each publish
                // overwrites the same three keys.
                Data.Builder outputData=new Data.Builder();
                for (int i = 0; i < size; i++) {
                    boolean hasDownLoadSuccess;
                    StickerItem sticker = stickers.get(i);
                    // Each sticker is fetched from the CDN URL first and, if that fails, from the
                    // server URL; both URLs are built by appending its download path.
                    String downLoadPath=StorageUtils.getCdnUrl() + sticker.getDownloadPath();
                    // There are three cases: never downloaded; marked downloaded but the local
                    // file is gone; and marked downloaded with the file present. The last case
                    // counts as success with no network call. When isDownloaded() is true,
                    // getLocalPath() must be non-null, because new File(null) throws.
                    if (!sticker.isDownloaded()) {
                        File file = prepareFile(context, sticker);
                        if (file != null) {
                            hasDownLoadSuccess = downloadFileWithProgress(okHttpClient, file, downLoadPath);
                            if (!hasDownLoadSuccess) {
                                hasDownLoadSuccess = downloadFileWithProgress(okHttpClient, file, StorageUtils.getServerUrl() + sticker.getDownloadPath());
                            }
                            if (hasDownLoadSuccess) {
                                sticker.setDownloaded(true);
                                sticker.setLocalPath(file.getPath());
                            }
                        } else {
                            // A null file aborts the whole group before updateStickers, so changes
                            // made to stickers earlier in this run are not persisted.
                            return Result.failure();
                        }
                    } else {
                        File file = new File(sticker.getLocalPath());
                        if (!file.exists()) {
                            file = prepareFile(context, sticker);
                            if (file != null) {
                                hasDownLoadSuccess = downloadFileWithProgress(okHttpClient, file, downLoadPath);
                                if (!hasDownLoadSuccess) {
                                    hasDownLoadSuccess = downloadFileWithProgress(okHttpClient, file, StorageUtils.getServerUrl() + sticker.getDownloadPath());
                                }
                                if (hasDownLoadSuccess) {
                                    sticker.setDownloaded(true);
                                    sticker.setLocalPath(file.getPath());
                                }
                            } else {
                                return Result.failure();
                            }
                        } else {
                            hasDownLoadSuccess = true;
                        }
                    }
                    // Progress is the share of stickers handled so far. For example, with size 4
                    // it reports 25, 50, 75 and 100 after each sticker.
                    if (hasDownLoadSuccess) {
                        outputData.putString("key-download-group-name",groupName);
                        outputData.putInt("key-download-state", 2);
                        outputData.putFloat("key-download-progress", (( (i + 1) * 1.0f) / (size) * 100));
                        setProgressAsync(outputData.build());
                    } else {
                        // A failed sticker also ends the job before the repository updates,
                        // leaving any earlier successes from this run unsaved.
                        return Result.failure();
                    }
                }
                // This point is reached only when every sticker succeeded. The download time is
                // wall-clock milliseconds, and any local path that downloadGroupFiles set on the
                // group is passed to this group update.
                cutoutRepository.updateStickers(stickers);
                group.setDownloaded(true);
                group.setDownloadTime(System.currentTimeMillis());
                cutoutRepository.updateStickerGroup(group);
            }
        }
        return Result.success();
    }

    /**
     * Returns nothing, so callers observe the job through its groupName tag. Each call enqueues a
     * new job.
     */
    public static void enqueueGroup(Context context, String groupName) {
        final Context applicationContext = context.getApplicationContext();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        Data inputData = new Data.Builder()
                .putString("groupName", groupName)
                .build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(DownLoadStickerWork.class)
                .setConstraints(constraints)
                .addTag(groupName)
                .setInputData(inputData)
                .build();
        WorkManager workManager = WorkManager.getInstance(applicationContext);
        workManager.enqueue(workRequest);

    }

    // Queries both hosts in turn; the result is true once any successful response body was read and parsed
    private boolean fetchStickerList(String groupName,CutoutRepository repository){
        // Both hosts are always requested, CDN first and then server, even after the first
        // succeeds, so insertStickers can run once per host. A new OkHttpClient is built here
        // instead of using the one passed to executeWork.
        boolean result=false;
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        String sticker_jsonCdn= StorageUtils.getCdnUrl() + "STICKER/" +groupName+"/sticker.json";
        String sticker_json= StorageUtils.getServerUrl() + "STICKER/" +groupName+"/sticker.json";
        for (int i=0;i<=1;i++){
            Request request;
            if(i==0){
                request = new Request.Builder()
                        .url(StorageUtils.resolveUrl(sticker_jsonCdn))
                        .build();
            }else{
                request = new Request.Builder()
                        .url(StorageUtils.resolveUrl(sticker_json))
                        .build();
            }

            try {
                Call call=okHttpClient.newCall(request);
                Response response = call.execute();
                ResponseBody responseBody = response.body();
                // A parse failure in parseObject reaches the outer catch and leaves result
                // unchanged. Once parsing succeeds, result becomes true even if reading the fields
                // below throws, because the inner catch swallows that.
                if(response.isSuccessful() && responseBody!=null){
                    com.alibaba.fastjson.JSONObject stickerJson= com.alibaba.fastjson.JSON.parseObject(responseBody.string());
                    try{
                        // The top-level versionCode is applied to every sticker in the list. A
                        // missing position or isSvg unboxes null and throws, which discards the
                        // whole list rather than one entry.
                        String version=stickerJson.getString("versionCode");
                        com.alibaba.fastjson.JSONArray jsonArray=stickerJson.getJSONArray("sticker");
                        if(jsonArray!=null){
                            int jsonSize=jsonArray.size();
                            List<StickerItem> stickerItemList=new ArrayList<>();
                            for (int i1=0;i1<jsonSize;i1++){
                                com.alibaba.fastjson.JSONObject itemJson=jsonArray.getJSONObject(i1);
                                long id=itemJson.getLongValue("id");
                                String name=itemJson.getString("name");
                                long position=itemJson.getLong("position");
                                String thumbPath=itemJson.getString("thumbPath");
                                String downloadPath=itemJson.getString("downloadPath");
                                boolean isSvg=itemJson.getBoolean("isSvg");
                                StickerItem sticker=new StickerItem(id, "sticker",
                                        name);
                                sticker.setVersion(version);
                                sticker.setGroupName(groupName);
                                sticker.setDownloadPath(downloadPath);
                                sticker.setThumbPath(thumbPath);
                                // New rows start as not downloaded with download state 1, so
                                // executeWork downloads each of them on this run.
                                sticker.setDownloaded(false);
                                sticker.setDownloadState(1);
                                sticker.setSvg(isSvg);
                                sticker.setPosition(position);
                                stickerItemList.add(sticker);
                            }
                            repository.insertStickers(stickerItemList);
                        }
                    }catch (Exception e){
                        // a malformed list is skipped
                    }
                    result=true;
                }
            }catch (Exception ignored){
                // try the next host
            }
        }
        return result;
    }

    private void downloadGroupFiles(OkHttpClient okHttpClient,Context context,StickerGroup group){
        // The thumbnail is stored under root/sticker/groupName, with its file name taken from the
        // thumb path. mkdir creates only one level, so the root directory must already exist.
        String rootPath = StorageUtils.getRootPath(context);
        if (rootPath != null) {
            File dir = new File(rootPath + File.separator+"sticker");
            if (!dir.exists())
                dir.mkdir();
            String groupName = group.getGroupName();
            if (groupName != null) {
                File groupFileName = new File(dir, File.separator + groupName);
                if (!groupFileName.exists())
                    groupFileName.mkdir();
                String name2 = FileUtils2.getFileName(group.getThumbPath());
                File file2 = new File(groupFileName, name2);
                try {
                    // Any existing thumbnail file is deleted and recreated before downloading. The
                    // group's local path changes only when one of the two download attempts
                    // succeeds.
                    if (file2.exists())
                        FileUtils.deleteFile(file2);
                    if (file2.createNewFile()) {
                        boolean hasDownLoadSuccess=downloadFileWithProgress(okHttpClient, file2, StorageUtils.getCdnUrl() + group.getThumbPath());
                        if (!hasDownLoadSuccess) {
                            hasDownLoadSuccess = downloadFileWithProgress(okHttpClient, file2, StorageUtils.getServerUrl() + group.getThumbPath());
                        }
                        if(hasDownLoadSuccess){
                            group.setLocalPath(file2.getPath());
                        }
                    }
                } catch (IOException e) {
                    // IOExceptions from file handling are logged and swallowed, so executeWork
                    // carries on with the sticker downloads.
                    android.util.Log.i("downLoadStickerGroup", "IOException "+e.getMessage());
                }
            }
        }
    }
}
