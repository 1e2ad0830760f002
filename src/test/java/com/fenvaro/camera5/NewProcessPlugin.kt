package com.fenvaro.camera5

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import app.settings.HomeSettings
import asset.parser.StickerManager
import com.fenvaro.lib.cameracompat.AspectRatio
import kotlinx.coroutines.runBlocking
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import repository.CutoutRepositoryProvider

/**
 * Robolectric runs every test in one process, while the program always starts in a new one. Before
 * each test's application is created, this clears what a new process has not yet made: App
 * Startup's record of the initializers run, WorkManager, the screen's ratio and the singletons that
 * hold an earlier test's application or storage; the camera's settings store, which is one a
 * process, is emptied. Each test then starts as the program does, whichever tests ran before it.
 */
class NewProcessPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        clear(AppInitializer::class.java, "sInstance")
        clear(WorkManagerImpl::class.java, "sDefaultInstance", "sDelegatedInstance")
        clear(AspectRatio::class.java, "cachedFullScreenRatio")
        clear(CutoutRepositoryProvider::class.java, "instance")
        clear(HomeSettings::class.java, "instance")
        StickerManager.instance = null
        val settings = Class.forName("app.settings.store.SettingsStoreKt").getDeclaredField("dataStore\$delegate")
            .apply { isAccessible = true }.get(null)
        @Suppress("UNCHECKED_CAST")
        (settings.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.get(settings) as DataStore<Preferences>?)
            ?.let { runBlocking { it.edit { stored -> stored.clear() } } }
    }

    private fun clear(owner: Class<*>, vararg fields: String) = fields.forEach {
        owner.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }
}
