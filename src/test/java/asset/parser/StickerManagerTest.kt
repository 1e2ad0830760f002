/*
 * Checks that StickerManager.startSync queues one unique WorkManager job per remote config URL,
 * even with no bundled catalogues. In this configuration AppConfig.isChina is true, so the
 * sticker, background, poster and splicing configs use the cn host. The cutout config still uses
 * the global host. The test polls until the splicing job appears and then counts each URL's jobs.
 */
package asset.parser

import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import common.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class StickerManagerTest {
    @Test
    fun startSyncQueuesTheRegionsRemoteConfigsEvenWithoutBundledCatalogues() {
        val context = RuntimeEnvironment.getApplication()
        // WorkManager is initialised with an executor that runs each task on the calling thread,
        // so queued work is recorded without a background pool.
        WorkManager.initialize(context, Configuration.Builder().setExecutor(Executor { it.run() }).build())
        StickerManager.getInstance(context, true).startSync()
        assertTrue(AppConfig.isChina)
        // the four bundled-catalogue tasks run in the background, then report on the main thread
        val deadline = System.currentTimeMillis() + 10_000
        val workManager = WorkManager.getInstance(context)
        // Jobs are looked up as unique work whose name is the config URL.
        fun queued(url: String) = workManager.getWorkInfosForUniqueWork(url).get().size
        // The splicing URL serves as the signal that queuing has finished. The loop sleeps so
        // background tasks can progress and idles the main looper so their posted results run,
        // giving up after 10 s.
        while (queued("https://assets-cn.example/photolib/splicing_collage/splicing.json") == 0
            && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A count of exactly 1 for each URL also rules out duplicate enqueues.
        assertEquals(1, queued("https://assets-cn.example/photolib/STICKER/sticker_groups_cn.json"))
        assertEquals(1, queued("https://assets-cn.example/photolib/background_free_collage_test/free.json"))
        assertEquals(1, queued("https://assets-cn.example/photolib/poster_collage/poster_2.json"))
        assertEquals(1, queued("https://assets-cn.example/photolib/splicing_collage/splicing.json"))
        // cutout configs always use the global hosts
        assertEquals(1, queued("https://assets-global.example/photolib/cutout_stencil/cutout_stencil_1.json"))
    }
}
