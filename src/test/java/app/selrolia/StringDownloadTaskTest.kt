/*
 * Checks that StringDownloadTask stores a downloaded strings.xml, loads it into StringCache, and
 * downloads again only when the last-modified header changes. A MockWebServer is registered with
 * StorageUtils before each test and removed after it. Each serve call installs a dispatcher
 * answering the strings path, then runs one task synchronously. After each run, the test reads the
 * stored file and the cache.
 */
package app.selrolia

import android.content.Context
import common.StorageUtils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StringDownloadTaskTest {
    private val server = MockWebServer()
    private val context = org.robolectric.RuntimeEnvironment.getApplication() as Context
    private val url = "https://files.example/facamera/luts/string/de/strings.xml"

    @Before
    fun setUp() {
        server.start()
        // The task must see the mock server's base URL before it runs. tearDown clears it so that
        // later tests do not reach a shut-down server.
        StorageUtils.setLocalServer(server.url("/").toString())
    }

    @After
    fun tearDown() {
        // Cleared before shutdown so that nothing later uses the dead server URL.
        StorageUtils.setLocalServer(null)
        server.shutdown()
    }

    private fun serve(lastModified: String, title: String) {
        // served by path, so that no other download reaching this server takes the answer
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/facamera/luts/string/de/strings.xml") {
                    MockResponse().setHeader("last-modified", lastModified)
                        .setBody("<resources><title>$title</title></resources>")
                } else {
                    MockResponse().setResponseCode(404)
                }
        }
        // run() is called directly, so the file and cache are already updated when serve returns.
        StringDownloadTask(context, url, "de").run()
    }

    @Test
    fun storesTheStringsAndRefetchesOnlyWhenLastModifiedChanges() {
        serve("Mon, 01 Dec 2025 10:00:00 GMT", "Kamera")
        // The task stores the file under the storage root at string/de/strings.xml.
        val file = File(StorageUtils.getRootPath(context), "string/de/strings.xml")
        assertEquals("<resources><title>Kamera</title></resources>", file.readText())
        assertEquals("Kamera", StringCache.getOrCreate(context)?.get("title"))

        // Same last-modified as before with a new body: the cache must still say Kamera, showing
        // that the new body was not taken.
        serve("Mon, 01 Dec 2025 10:00:00 GMT", "Neu")
        assertEquals("Kamera", StringCache.getOrCreate(context)?.get("title"))

        // A newer last-modified replaces both the stored file and the cached value.
        serve("Tue, 02 Dec 2025 10:00:00 GMT", "Fotos")
        assertEquals("<resources><title>Fotos</title></resources>", file.readText())
        assertEquals("Fotos", StringCache.getOrCreate(context)?.get("title"))
    }

    @Test
    fun cachesTheWholeStringWhenItContainsAnEntity() {
        // the parser hands "Fotos ", "&" and " Videos" over separately
        serve("Wed, 03 Dec 2025 10:00:00 GMT", "Fotos &amp; Videos")
        // The entity is decoded and the three pieces are joined into one value, not just the last
        // piece.
        assertEquals("Fotos & Videos", StringCache.getOrCreate(context)?.get("title"))
    }
}
