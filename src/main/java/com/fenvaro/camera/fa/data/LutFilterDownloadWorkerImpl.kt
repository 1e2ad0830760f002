/*
 * Concrete LUT filter download worker whose only addition is pointing the base class at the LUT
 * dao in the camera database; downloadLutFilter enqueues it.
 */
package com.fenvaro.camera.fa.data

import android.content.Context
import androidx.work.WorkerParameters
import com.fenvaro.photos.selrolia.LutFilterDao
import com.fenvaro.photos.selrolia.LutFilterDownloadWorker

class LutFilterDownloadWorkerImpl constructor(context: Context, workerParams: WorkerParameters) :
    LutFilterDownloadWorker(context, workerParams) {

    override fun getLutDatabase(): LutFilterDao =
        applicationContext.faCameraDb.selroLiaDao()
}
