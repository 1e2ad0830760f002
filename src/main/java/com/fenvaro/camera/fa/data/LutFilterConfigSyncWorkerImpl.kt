/*
 * Connects the shared LUT filter config download worker to this app's storage. The version string
 * and the synced flag are kept in a preference store obtained through androidx.startup, and filter
 * rows go to the camera database's LUT dao. The base class decides when these hooks are called.
 */
package com.fenvaro.camera.fa.data

import android.content.Context
import androidx.startup.AppInitializer
import androidx.work.WorkerParameters
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
import com.fenvaro.camera.fa.startup.PrefsDataStoreInitializer
import com.fenvaro.photos.selrolia.LutFilterConfigDownloadWorker
import com.fenvaro.photos.selrolia.LutFilterDao

class LutFilterConfigSyncWorkerImpl constructor(context: Context, workerParams: WorkerParameters) :
    LutFilterConfigDownloadWorker(context, workerParams) {

    /**
     * AppInitializer hands back the instance it already created if the initializer ran earlier, so
     * this shares the app's store.
     */
    private val prefs: WrapPreferenceDataStore =
        AppInitializer.getInstance(applicationContext)
            .initializeComponent(PrefsDataStoreInitializer::class.java)

    /**
     * Returns the stored flag unchanged: false until setUpdated(true) has been called.
     */
    override fun isUpdateNeeded(): Boolean =
        prefs.getBoolean("pref_lut_config_synced", false)

    /**
     * A missing version reads as an empty string rather than null.
     */
    override fun getLocalVersion(): String =
        prefs.getString("pref_lut_version", null) ?: ""

    override fun saveVersion(fileString: String) {
        prefs.putString("pref_lut_version", fileString)
    }

    override fun getLutDatabase(): LutFilterDao =
        applicationContext.faCameraDb.selroLiaDao()

    override fun setUpdated(isUpdated: Boolean) {
        prefs.putBoolean("pref_lut_config_synced", isUpdated)
    }
}
