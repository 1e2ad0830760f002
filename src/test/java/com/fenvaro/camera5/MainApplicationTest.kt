/*
 * Starts MainApplication under Robolectric and checks that the application singletons and
 * AppConfig's level are set. It then serves one language strings file from a MockWebServer and
 * checks that a configuration change fetches it into StringCache. StorageUtils points at the
 * server only inside the try and is reset in finally, and the @After cancels the work the start
 * queued.
 */
package com.fenvaro.camera5

import app.selrolia.StringCache
import com.fenvaro.lib.photos.editor.EditorConfig
import common.AppConfig
import common.StorageUtils
import net.fenvaro.android.xmlparser.application.AbstractApplication
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import androidx.work.WorkManager
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class MainApplicationTest {

    /** The app's start queues its config downloads; they must not reach later tests' servers. */
    @After
    fun stopTheStartsDownloads() {
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork()
    }

    @Test
    fun startSetsUpTheAppAndFetchesTheLanguageStringsOnAConfigurationChange() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        assertSame(app, AbstractApplication.getApplication())
        assertSame(app, EditorConfig.appContext)
        assertEquals(3, AppConfig.level)

        val language = app.resources.configuration.locale.language
        val server = MockWebServer()
        // the start's own downloads may reach the server too; only the language file is served
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/facamera/luts/string/$language/strings.xml") {
                    MockResponse().setHeader("last-modified", "Mon, 01 Dec 2025 10:00:00 GMT")
                        .setBody("<resources><shop_title>Shop</shop_title></resources>")
                } else {
                    MockResponse().setResponseCode(404)
                }
        }
        StorageUtils.setLocalServer(server.url("/").toString())
        try {
            app.onConfigurationChanged(app.resources.configuration)
            // Polls every 20 ms for up to ten seconds until the cache holds shop_title. The
            // assertion below fails if it never does.
            val deadline = System.currentTimeMillis() + 10_000
            while (StringCache.getOrCreate(app)?.get("shop_title") == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
            }
            assertEquals("Shop", StringCache.getOrCreate(app)?.get("shop_title"))
        } finally {
            // Runs even when an assertion fails, so later tests are not pointed at this server.
            StorageUtils.setLocalServer(null)
            server.shutdown()
        }
    }
}
