/*
 * Schedules a chain of adorns workers at app startup: a version check, then a config sync, then
 * removal. Each step starts only after the one before it succeeds. The chain is enqueued as unique
 * work named AdornsVersionCheck with REPLACE. A later enqueue therefore cancels any unfinished
 * chain and starts over instead of queuing a second copy.
 */
package com.fenvaro.camera.fa.startup

import android.content.Context

import androidx.startup.Initializer
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.fenvaro.camera.fa.data.AdornsConfigsSyncWorker
import com.fenvaro.camera.fa.data.AdornsRemoveWorker
import com.fenvaro.camera.fa.data.AdornsVersionCheckWorker

class AdornsConfigSyncInitializer : Initializer<Unit> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        // App Startup runs WorkManagerInitializer first, so WorkManager.getInstance below finds
        // the manually initialized instance.
        return listOf(WorkManagerInitializer::class.java)
    }

    override fun create(context: Context) {
        enqueueWork(context)
    }

    fun enqueueWork(context: Context) {
        // Shared by the version check and sync steps, which both need a connected network.
        val constraints = Constraints
            .Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val versionCheckRequest = OneTimeWorkRequest
            .Builder(AdornsVersionCheckWorker::class.java)
            .setConstraints(constraints)
            .build()

        val syncRequest = OneTimeWorkRequest
            .Builder(AdornsConfigsSyncWorker::class.java)
            .setConstraints(constraints)
            .build()

        // Removal does not wait for a network; its only constraint is battery not low.
        val removeRequest = OneTimeWorkRequest
            .Builder(AdornsRemoveWorker::class.java)
            .setConstraints(
                Constraints
                    .Builder()
                    .setRequiresBatteryNotLow(true)
                    .build()
            )
            .build()

        // Version check first, then sync, then removal of stale adorns.
        WorkManager.getInstance(context)
            .beginUniqueWork("AdornsVersionCheck", ExistingWorkPolicy.REPLACE, versionCheckRequest)
            .then(syncRequest)
            .then(removeRequest)
            .enqueue()
    }
}
