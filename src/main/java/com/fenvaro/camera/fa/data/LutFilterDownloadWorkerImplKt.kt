/*
 * Queues a download of one LUT filter that runs only on a connected network, passing the filter's
 * int id as input "id". Unlike the adorn helper, it checks no existing state first. It stores the
 * new request id through updateFilters on a background coroutine and names the unique work after
 * the filter id with KEEP.
 */
package com.fenvaro.camera.fa.data

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.fenvaro.photos.selrolia.LutFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("RestrictedApi")
fun WorkManager.downloadLutFilter(lutFilter: LutFilter, context: Context) {

    val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    val inputData: Data = Data.Builder()
        .putInt("id", lutFilter.id)
        .build()

    val downloadRequest: OneTimeWorkRequest =
        OneTimeWorkRequestBuilder<LutFilterDownloadWorkerImpl>()
            .setConstraints(constraints)
            .setInputData(inputData)
            .build()
    lutFilter.requestUUID = downloadRequest.id.toString()

    // 更新 request uuid
    CoroutineScope(Dispatchers.IO).launch {
        context.faCameraDb.selroLiaDao().let { dao ->
            dao.updateFilters(lutFilter)
        }
    }

    // The work name is the id in decimal, so filter 42 is queued as unique work "42".
    beginUniqueWork(lutFilter.id.toString(), ExistingWorkPolicy.KEEP, downloadRequest)
        .enqueue()
}
