/*
 * Initializes WorkManager by hand with a default configuration and returns it, so the sync
 * initializers that list it as a dependency enqueue onto a ready instance.
 */
package com.fenvaro.camera.fa.startup

import android.content.Context

import androidx.startup.Initializer
import androidx.work.Configuration
import androidx.work.WorkManager

internal class WorkManagerInitializer : Initializer<WorkManager> {
    override fun create(context: Context): WorkManager {
        val configuration: Configuration = Configuration.Builder()
            .build()
        WorkManager.initialize(context, configuration)
        return WorkManager.getInstance(context)

    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
