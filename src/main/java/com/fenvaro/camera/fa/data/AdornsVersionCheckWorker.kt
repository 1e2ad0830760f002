/*
 * Fetches a version string, alternating between a primary and a mirror host by attempt number, and
 * compares it with pref_adorns_version. The Result says whether a config sync is due. A new valid
 * version is stored, pref_adorns_config_synced is reset to false and success is returned. An
 * unchanged version gives success only while that flag is still false. Network errors, an
 * unsuccessful status and a missing body give retry, and a body that fails the format check gives
 * failure.
 */
package com.fenvaro.camera.fa.data

import common.StorageUtils
import android.content.Context
import android.util.Log
import androidx.startup.AppInitializer
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
import com.fenvaro.camera.fa.startup.PrefsDataStoreInitializer
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.TimeUnit

class AdornsVersionCheckWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    companion object {
        const val TAG = "AdornsVersionCheckWorker"
        const val URL_ADORNS_VERSION =
            "https://cdn-primary.example/facamera/adorns/version"
        const val URL_ADORNS_VERSION_ALI =
            "https://cdn-mirror.example/facamera/adorns/version"
    }

    override fun doWork(): Result {
        Log.d(TAG, "doWork")
        val okHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS).build()
        var mPrefs: WrapPreferenceDataStore =
            AppInitializer.getInstance(applicationContext)
                .initializeComponent(PrefsDataStoreInitializer::class.java)
        // This is null on the first run, so any valid fetched version then counts as new.
        var savedVersion: String? = mPrefs.getString("pref_adorns_version", null)
        val requestUrl = if (runAttemptCount % 2 == 0) {
            URL_ADORNS_VERSION
        } else {
            URL_ADORNS_VERSION_ALI
        }
        val request =
            Request.Builder().url(StorageUtils.resolveUrl(requestUrl))
                .header("Connection", "close").build()
        val call = okHttpClient.newCall(request)
        val response: Response = try {
            call.execute()
        } catch (e: Exception) {
            return Result.retry()
        }
        var str: String?
        try {
            response.use { response ->
                if (!response.isSuccessful) {
                    return Result.retry()
                }
                str = response.body?.string()
                // After the null check, the text must have exactly three dot-separated parts: the
                // first from 1 to 99 without a leading zero, the others from 0 to 99. So 2.10.3
                // passes, while 1.2 and 1.05.0 do not.
                if (str == null) {
                    return Result.retry()
                } else if (Regex("^([1-9]\\d|[1-9])(\\.([1-9]\\d|\\d)){2}$").matches(str!!)) {
                    return if (savedVersion != str) {
                        mPrefs.putString("pref_adorns_version", str!!)
                        mPrefs.putBoolean(
                            "pref_adorns_config_synced",
                            false
                        )
                        Result.success()
                    } else {
                        // For the same version, this gives success while the last sync has not
                        // completed and failure once it has.
                        if (!mPrefs.getBoolean("pref_adorns_config_synced", false))
                            Result.success()
                        else
                            Result.failure()
                    }
                } else {
                    return Result.failure()
                }
            }
        } catch (e: Exception) {
            return Result.retry()
        }
    }
}
