/*
 * Clears the stored files of every downloaded local adorn, then writes all local adorns and all
 * groups back through AdornDao, like the purge step of the sync worker.
 */
package com.fenvaro.camera.fa.data

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Remove all downloaded adorns and their downloaded res.
 */
class AdornsRemoveWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        val adornDao = applicationContext.faCameraDb.adornDao()
        val adorns = adornDao.getLocalAdorns()
        val groups = adornDao.getAllAdornGroups()
        if (adorns.isNotEmpty()) {
            // runBlocking returns only after every launched IO coroutine finishes. So
            // replaceAdorns stores each adorn after its dirName has been set from its group's name
            // and clear has run.
            runBlocking {
                adorns.forEach {
                    if (it.isDownloaded) {
                        launch(Dispatchers.IO) {
                            it.dirName = adornDao.getGroupName(it.groupId)
                            it.clear(applicationContext)
                        }
                    }
                }
            }
            adornDao.replaceAdorns(adorns)
        }
        if (groups.isNotEmpty()) {
            adornDao.insertAdornGroups(groups)
        }
        return Result.success()
    }

}
