/*
 * Provides one Preferences DataStore, named "fa-settings", through a static getter that Java can
 * call without INSTANCE.
 */
package app.settings.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Declared at top level so that the delegate keeps a single DataStore for this file.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
    name = "fa-settings",
)

object SettingsStore {
    @JvmStatic
    fun getDataStore(context: Context): DataStore<Preferences> {
        return context.dataStore
    }
}
