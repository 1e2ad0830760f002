/*
 * Fetches a JSON config file in the background and decides from its version fields whether to run
 * an update check. enqueueConfigWork schedules the concrete subclass as unique one-time work that
 * needs a network, and passes the regular path, the CDN path and the type as input. doWork
 * requests the CDN URL first and the regular one second. It then compares the config's versions
 * with the installed database version and the last stored versionCode, and calls the subclass's
 * UpdateChecker. The outcome is kept in the app's SharedPreferences under "needUpdate" and
 * "<type>versionCode".
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import common.StorageUtils;
import repository.CutoutRepositoryProvider;
import update.UpdateChecker;

public abstract class DownLoadConfigFileWorker extends Worker {

    /**
     * Work is unique per downloadPath with KEEP, so a call made while work for the same path is
     * still queued or running is dropped instead of replacing it. workerClass must be a concrete
     * subclass that WorkManager can create through its (Context, WorkerParameters) constructor.
     */
    public static void enqueueConfigWork(Context context, String downloadPath, String downloadPathCdn, String downloadType,
                                         Class<? extends DownLoadConfigFileWorker> workerClass) {
        Context appContext = context.getApplicationContext();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        Data input = new Data.Builder()
                .putString("downloadPath", downloadPath)
                .putString("downloadPathCdn", downloadPathCdn)
                .putString("downloadType", downloadType)
                .build();
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(workerClass)
                .setConstraints(constraints)
                .setInputData(input)
                .build();
        WorkManager.getInstance(appContext)
                .enqueueUniqueWork(downloadPath, ExistingWorkPolicy.KEEP, work);
    }

    public DownLoadConfigFileWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Data inputData = getInputData();
        String downloadPath = inputData.getString("downloadPath");
        String downloadPathCdn = inputData.getString("downloadPathCdn");
        String downloadType = inputData.getString("downloadType");
        OkHttpClient client = new OkHttpClient.Builder()
                .build();
        // A null type skips all network work but still reports success.
        if (downloadType != null) {
            for (int i = 0; i <= 1; i++) {
                Request request = null;
                // the CDN path is tried first; the regular path is used when it is missing or its request throws
                if (i == 0) {
                    if (downloadPathCdn != null) {
                        request = new Request.Builder().url(StorageUtils.resolveUrl(downloadPathCdn)).build();
                    }
                } else {
                    if (downloadPath != null) {
                        request = new Request.Builder().url(StorageUtils.resolveUrl(downloadPath)).build();
                    }
                }
                // When this pass has no URL, the loop goes straight to the next pass.
                if (request == null) continue;
                try {
                    ResponseBody response = client.newCall(request)
                            .execute()
                            .body();
                    if (response != null) {
                        Context appContext = getApplicationContext();
                        CutoutRepositoryProvider.getInstance(appContext);
                        SharedPreferences sharedPreferences = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
                        // The stored code is kept per type, so several config types track their
                        // versions independently; "0" is the value before any successful check.
                        String versionCodeSpKey = downloadType + "versionCode";
                        String versionCodeSp = sharedPreferences.getString(versionCodeSpKey, "0");
                        JSONObject data = JSON.parseObject(response.string());
                        String versionCodeJson = data.getString("versionCode");

                        boolean sqlReallyUpdate = true;
                        // Example: installed code 3, config sqlLiteVersionCode 5 and
                        // noUpdateSqlLiteVersionCode 4 give 3 > 4, which is false, so there is no
                        // update and needUpdate is true. With installed code 5 the outer test
                        // fails and the update stays allowed. getIntValue yields 0 for a missing
                        // field.
                        int sqlLiteVersionCodeJson = data.getIntValue("sqlLiteVersionCode");
                        if (sqlLiteVersionCodeJson > CutoutRepositoryProvider.currentSqlLiteVersionCode) {
                            int noUpdateSqlLiteVersionCode = data.getIntValue("noUpdateSqlLiteVersionCode");
                            sqlReallyUpdate = CutoutRepositoryProvider.currentSqlLiteVersionCode > noUpdateSqlLiteVersionCode;
                        }
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        // needUpdate holds the inverse of sqlReallyUpdate and is written for every
                        // parsed response.
                        edit.putBoolean("needUpdate", !sqlReallyUpdate).apply();
                        if (sqlReallyUpdate && !versionCodeSp.equals(versionCodeJson)) {
                            UpdateChecker updateChecker = getUpdateChecker();
                            if (updateChecker!=null) {
                                if (updateChecker.check(data, appContext)) {
                                    // The version is stored only when the checker returns true, so
                                    // after a false result the check runs again on the next run
                                    // with the same config.
                                    edit.putString(versionCodeSpKey, versionCodeJson).apply();
                                }
                            }
                        }

                    }
                    // a finished request skips the remaining path
                    i++;
                } catch (Exception e) {
                    // An exception leaves i unchanged, so after a failed CDN pass the regular path
                    // is tried; an exception on the regular path ends the loop.
                    e.printStackTrace();
                }
            }
        }

        // Success is returned even when both requests failed, so WorkManager does not retry this
        // work.
        return ListenableWorker.Result.success();
    }

    /**
     * Returning null skips the update check and leaves the stored versionCode unchanged.
     */
    protected abstract UpdateChecker getUpdateChecker();
}
