/*
 * Creates the app-wide WrapPreferenceDataStore at startup from the settings data store; App
 * Startup caches the returned instance for later lookups.
 */
package com.fenvaro.camera.fa.startup

import android.content.Context

import androidx.startup.Initializer
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
import app.settings.store.SettingsStore

internal class PrefsDataStoreInitializer : Initializer<WrapPreferenceDataStore> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    override fun create(context: Context): WrapPreferenceDataStore {
        return WrapPreferenceDataStore.get(SettingsStore.getDataStore(context))
    }
}
