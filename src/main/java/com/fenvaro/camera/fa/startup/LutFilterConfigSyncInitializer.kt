/*
 * Schedules one LUT filter config sync at app startup, after WorkManager is initialized, to run
 * when a network is connected.
 */
package com.fenvaro.camera.fa.startup

import android.content.Context

import androidx.startup.Initializer
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.fenvaro.camera.fa.data.LutFilterConfigSyncWorkerImpl

internal class LutFilterConfigSyncInitializer : Initializer<Unit> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        // Ensures WorkManager is set up before anything is enqueued.
        return listOf(WorkManagerInitializer::class.java)
    }

    override fun create(context: Context) {
        enqueueWork(context)
    }

    fun enqueueWork(context: Context) {
        val constraints = Constraints
            .Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val request = OneTimeWorkRequest
            .Builder(LutFilterConfigSyncWorkerImpl::class.java)
            .setConstraints(constraints)
            .build()
        // KEEP leaves an already pending or running LutConfigSync in place and discards this
        // request, so repeated calls never restart a sync in progress.
        WorkManager.getInstance(context)
            .enqueueUniqueWork("LutConfigSync", ExistingWorkPolicy.KEEP, request)
    }
}
