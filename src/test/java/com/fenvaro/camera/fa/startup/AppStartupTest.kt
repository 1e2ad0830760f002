/*
 * Checks that the manifest's androidx.startup InitializationProvider eagerly runs the four listed
 * initializers and that the sticker and LUT syncs are queued as unique work. StorageUtils points
 * at an empty MockWebServer for the test's span. In finally, StorageUtils is reset and the server
 * is shut down.
 */
package com.fenvaro.camera.fa.startup

import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import com.fenvaro.camera.facear.FaceArInitializer
import common.StorageUtils
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartupTest {

    @Test
    fun theManifestsStartupProviderRunsTheInitializersAndQueuesTheStickerAndLutSync() {
        val app = RuntimeEnvironment.getApplication()
        // the queued syncs may start at once: they reach only this empty local server
        val server = MockWebServer()
        StorageUtils.setLocalServer(server.url("/").toString())
        try {
            // The authority must match the provider the app's manifest declares; otherwise its
            // initializers would not run.
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.fenvaro.camera5.androidx-startup")

            val startup = AppInitializer.getInstance(app)
            for (initializer in listOf(PrefsDataStoreInitializer::class.java, FaceArInitializer::class.java,
                    AdornsConfigSyncInitializer::class.java, LutFilterConfigSyncInitializer::class.java)) {
                // The initializer's simple name serves as the failure message.
                assertTrue(initializer.simpleName, startup.isEagerlyInitialized(initializer))
            }
            val workManager = WorkManager.getInstance(app)
            // Three work entries are expected under "AdornsVersionCheck" and exactly one under
            // "LutConfigSync".
            assertEquals(3, workManager.getWorkInfosForUniqueWork("AdornsVersionCheck").get().size)
            assertEquals(1, workManager.getWorkInfosForUniqueWork("LutConfigSync").get().size)
            // Cancels the queued syncs so they do not outlive the test.
            workManager.cancelAllWork()
        } finally {
            StorageUtils.setLocalServer(null)
            server.shutdown()
        }
    }
}
