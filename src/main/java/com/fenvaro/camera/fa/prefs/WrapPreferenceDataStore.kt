/*
 * Connects the androidx Preference framework's synchronous get and put calls to a Jetpack
 * DataStore of Preferences. Each put launches an edit on a scope that runs one write at a time, so
 * it returns at once and edits apply in launch order. Each get blocks the caller with runBlocking
 * until the first data snapshot arrives, so a get just after a put may still see the old value. A
 * nested holder keeps one instance, built from the DataStore given on the first call.
 */
package com.fenvaro.camera.fa.prefs

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.preference.PreferenceDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * desc   : 包装 PreferenceDataStore
 */
class WrapPreferenceDataStore private constructor(private val dataStore: DataStore<Preferences>) : PreferenceDataStore() {

    // Runs queued writes one at a time, in the order they were launched.
    private val writeScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    /**
     * Emits defValue while the key is absent; distinctUntilChanged drops repeats caused by edits
     * to other keys.
     */
    fun getBooleanFlow(key: String, defValue: Boolean): Flow<Boolean> {
        return dataStore.data.map { it[booleanPreferencesKey(key)] ?: defValue }.distinctUntilChanged()
    }

    fun getStringFlow(key: String, defValue: String?): Flow<String?> {
        return dataStore.data.map { it[stringPreferencesKey(key)] ?: defValue }.distinctUntilChanged()
    }

    override fun putBoolean(key: String, value: Boolean) {
        writeScope.launch {
            dataStore.edit {
                it[booleanPreferencesKey(key)] = value
            }
        }
    }

    override fun putFloat(key: String, value: Float) {
        writeScope.launch {
            dataStore.edit {
                it[floatPreferencesKey(key)] = value
            }
        }
    }

    override fun putInt(key: String, value: Int) {
        writeScope.launch {
            dataStore.edit {
                it[intPreferencesKey(key)] = value
            }
        }
    }

    override fun putLong(key: String, value: Long) {
        writeScope.launch {
            dataStore.edit {
                it[longPreferencesKey(key)] = value
            }
        }
    }

    /**
     * A null value is stored as an empty string, so a later getString returns "" rather than its
     * defValue.
     */
    override fun putString(key: String, value: String?) {
        writeScope.launch {
            dataStore.edit {
                it[stringPreferencesKey(key)] = value ?: ""
            }
        }
    }

    /**
     * A null set is stored as an empty set, so the key then counts as present.
     */
    override fun putStringSet(key: String, values: MutableSet<String>?) {
        writeScope.launch {
            dataStore.edit {
                it[stringSetPreferencesKey(key)] = values ?: mutableSetOf()
            }
        }
    }

    /**
     * runBlocking suspends this thread until DataStore yields its current snapshot, taking only
     * the first emission.
     */
    override fun getBoolean(key: String, defValue: Boolean): Boolean = runBlocking {
        dataStore.data.map { it[booleanPreferencesKey(key)] }.first() ?: defValue
    }

    override fun getFloat(key: String, defValue: Float): Float = runBlocking {
        dataStore.data.map { it[floatPreferencesKey(key)] }.first() ?: defValue
    }

    override fun getInt(key: String, defValue: Int): Int = runBlocking {
        dataStore.data.map { it[intPreferencesKey(key)] }.first() ?: defValue
    }

    override fun getLong(key: String, defValue: Long): Long = runBlocking {
        dataStore.data.map { it[longPreferencesKey(key)] }.first() ?: defValue
    }

    override fun getString(key: String, defValue: String?): String? = runBlocking {
        dataStore.data.map { it[stringPreferencesKey(key)] }.first() ?: defValue
    }

    /**
     * Falls back to defValues, and to an empty set when both the stored set and defValues are
     * null.
     */
    override fun getStringSet(key: String, defValues: MutableSet<String>?): Set<String> = runBlocking {
        dataStore.data.map { it[stringSetPreferencesKey(key)] }.first() ?: defValues ?: mutableSetOf()
    }

    companion object : SingletonHolder<WrapPreferenceDataStore, DataStore<Preferences>>(::WrapPreferenceDataStore)

    /**
     * Builds T lazily from the creator and then returns the same instance on every call.
     */
    open class SingletonHolder<out T, in V>(creator: (V) -> T) {
        private var creator: ((V) -> T)? = creator

        @Volatile
        private var value: T? = null

        /**
         * Double-checked locking: the volatile read skips the lock once a value exists, and the
         * second check inside the lock stops two racing threads from both creating. After the
         * first creation, v is ignored.
         */
        fun get(v: V): T {
            val checkValue = value
            if (checkValue != null) return checkValue
            return synchronized(this) {
                val checkValue2 = value
                if (checkValue2 != null) checkValue2
                else {
                    val creatorCopy = creator!!
                    val created = creatorCopy(v)
                    value = created
                    // Drops the creator reference, since it is never needed again once value is
                    // set.
                    creator = null
                    created
                }
            }
        }
    }
}
