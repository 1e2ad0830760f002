/*
 * Schedules a one-time WorkManager download for an adorn that has a content URL, is not yet
 * downloaded and has no pending request. The new request's id is written onto the adorn and saved
 * in the background. The work is enqueued as unique work named by the adorn's cacheKey with KEEP,
 * so WorkManager ignores a second request under the same key while the first is still pending.
 */
package com.fenvaro.camera.fa.data

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("RestrictedApi")
fun WorkManager.downloadAdorn(adorn: Adorn, context: Context) {
    // TextUtils.isEmpty is true for a null requestUUID as well as a zero-length one, so either
    // counts as no request scheduled.
    val isRequestEmpty = TextUtils.isEmpty(adorn.requestUUID)
    if (adorn.getContentUrl() != null && !adorn.isDownloaded && isRequestEmpty) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Only the row id is passed to the worker, under the key "id".
        val inputData: Data = Data.Builder()
            .putLong("id", adorn.id)
            .build()

        val downloadRequest: OneTimeWorkRequest =
            OneTimeWorkRequestBuilder<AdornDownloadWorker>()
                .setConstraints(constraints)
                .setInputData(inputData)
                .build()
        adorn.requestUUID = downloadRequest.id.toString()

        // 更新 request uuid
        CoroutineScope(Dispatchers.IO).launch {
            context.faCameraDb.adornDao().let { dao ->
                dao.insertAdorns(adorn)
            }

        }

        beginUniqueWork(adorn.cacheKey, ExistingWorkPolicy.KEEP, downloadRequest)
            .enqueue()

    }
}
