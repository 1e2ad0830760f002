/*
 * Tests the download workers against a local MockWebServer under Robolectric. Each test queues
 * canned HTTP answers, builds WorkerParameters by hand and calls doWork() directly on the test
 * thread. It then checks what the worker left behind in the repository, the shared preferences or
 * the file system. The server is started before each test and shut down after it, so queued
 * answers never carry over. The repository comes from the CutoutRepositoryProvider singleton, so
 * each test saves and reads its own group or item name.
 */
package com.fenvaro.lib.photos.download.remote

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.fenvaro.lib.photos.stickershop.prepare.StickerGroupConfigFileParserWork
import common.StorageUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import poster.Mosaic
import poster.StickerGroup
import repository.CutoutRepositoryProvider
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class DownloadWorkersTest {
    /**
     * MockWebServer answers requests strictly in the order responses were enqueued, whatever path
     * is asked for, so the queue order decides which request gets which answer.
     */
    private val server = MockWebServer()
    private lateinit var context: Context

    @Before
    fun setUp() {
        // Binding the port here is what lets server.url() build the URLs that each test hands its
        // worker.
        server.start()
        context = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Builds WorkerParameters without WorkManager: a random id, the given input, no tags, both
     * counts 0, and one fresh single-thread executor as the background and task executor. The two
     * updater lambdas return a future already set to null, so any progress or foreground update
     * completes at once.
     */
    private fun params(input: Data): WorkerParameters {
        val executor = Executors.newSingleThreadExecutor()
        return WorkerParameters(
            UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } },
            { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } })
    }

    /**
     * The same URL goes in both downloadPath and downloadPathCdn. downloadType "sticker" is what
     * the first test later expects as each stored sticker's type.
     */
    private fun configInput(url: String) = Data.Builder()
        .putString("downloadPath", url).putString("downloadPathCdn", url)
        .putString("downloadType", "sticker").build()

    @Test
    fun stickerConfigIsStoredAndItsVersionRecorded() {
        // One group "cats" holding one sticker "cat1"; the top-level versionCode "2" is the value
        // expected under "stickerversionCode".
        server.enqueue(MockResponse().setBody("""{"versionCode":"2","stickerGroup":[{"id":5,"name":"cats",
            "versionCode":"1","sticker":[{"id":51,"name":"cat1","downloadPath":"STICKER/cats/cat1.png",
            "versionCode":"1","position":1}]}]}"""))
        val worker = StickerGroupConfigFileParserWork(context, params(configInput(server.url("/s.json").toString())))
        // doWork() runs synchronously, so the repository and preferences can be read straight
        // after it.
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        val repository = CutoutRepositoryProvider.getInstance(context).repository
        val stickers = repository.getStickersByGroup("cats")
        assertEquals(listOf("cat1"), stickers.map { it.name })
        assertEquals("sticker", stickers[0].type)
        assertEquals("cats", repository.getStickerGroup("cats").name)
        val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        assertEquals("2", prefs.getString("stickerversionCode", null))
    }

    @Test
    fun configNeedingNewerDatabaseIsHeldBack() {
        // The config asks for a database one version above the current one, with
        // noUpdateSqlLiteVersionCode equal to it. For example, if current is 5, it sends 6 and 5.
        // The worker must then set needUpdate, record no version and store no "dogs" group.
        val current = CutoutRepositoryProvider.currentSqlLiteVersionCode
        server.enqueue(MockResponse().setBody("""{"versionCode":"3","sqlLiteVersionCode":${current + 1},
            "noUpdateSqlLiteVersionCode":$current,"stickerGroup":[{"id":9,"name":"dogs","versionCode":"1","sticker":[]}]}"""))
        // The result is not asserted; only the side effects below are checked.
        StickerGroupConfigFileParserWork(context, params(configInput(server.url("/s.json").toString()))).doWork()
        val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("needUpdate", false))
        assertEquals(null, prefs.getString("stickerversionCode", null))
        assertEquals(null, CutoutRepositoryProvider.getInstance(context).repository.getStickerGroup("dogs"))
    }

    @Test
    fun singleFileDownloadFallsBackAndMarksItemDownloaded() {
        val repository = CutoutRepositoryProvider.getInstance(context).repository
        // The row is saved first, keyed by downloadPath "mosaic/m1.png", so the worker has an item
        // to mark as downloaded.
        repository.save("mosaic", listOf(Mosaic(7, "mosaic", "m1").apply { downloadPath = "mosaic/m1.png" }))
        // Whichever request comes first has its connection dropped, so a success needs a second
        // request, which receives the 300-byte body.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(300) { 1 })))
        val input = Data.Builder()
            .putString("key-uri", server.url("/main/m1.png").toString())
            .putString("downloadPathCdn", server.url("/cdn/m1.png").toString())
            .putString("downloadPath", "mosaic/m1.png").putString("downloadType", "mosaic").build()
        assertEquals(ListenableWorker.Result.success(), DownLoadSingleFileWork(context, params(input)).doWork())
        val mosaic = repository.getMosaic("mosaic/m1.png")
        assertTrue(mosaic.isDownloaded)
        assertEquals(2, mosaic.downloadState)
        // A length of 300 shows that the file holds the second answer's body whole.
        assertEquals(300L, File(mosaic.localPath).length())
        // The stored path may not contain a ".." segment.
        assertFalse(mosaic.localPath.contains(".."))
    }

    @Test
    fun singleFileDownloadFallsBackWhenTheFirstHostAnswersNotFound() {
        val repository = CutoutRepositoryProvider.getInstance(context).repository
        repository.save("mosaic", listOf(Mosaic(8, "mosaic", "m2").apply { downloadPath = "mosaic/m2.png" }))
        // the error body must not be kept as the download; the second host serves the file
        server.enqueue(MockResponse().setResponseCode(404).setBody("missing"))
        // The body "missing" is 7 bytes, so a file length of 300 below can only come from this
        // answer.
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(300) { 1 })))
        val input = Data.Builder()
            .putString("key-uri", server.url("/main/m2.png").toString())
            .putString("downloadPathCdn", server.url("/cdn/m2.png").toString())
            .putString("downloadPath", "mosaic/m2.png").putString("downloadType", "mosaic").build()
        assertEquals(ListenableWorker.Result.success(), DownLoadSingleFileWork(context, params(input)).doWork())
        assertEquals(300L, File(repository.getMosaic("mosaic/m2.png").localPath).length())
    }

    @Test
    fun stickerGroupStaysNotDownloadedWhenBothHostsAnswerWithAnError() {
        val repository = CutoutRepositoryProvider.getInstance(context).repository
        // The group is stored as the constructor leaves it; the test expects isDownloaded still
        // false after the failed download.
        repository.insertStickerGroups(listOf(StickerGroup(6, "sticker", "owls")))
        // Points StorageUtils at the mock server's root; the finally block resets it so later
        // tests do not inherit it.
        StorageUtils.setLocalServer(server.url("/").toString())
        try {
            // One 500 for each host. The bodies parse as JSON, but the status alone must make the
            // download fail.
            repeat(2) { server.enqueue(MockResponse().setResponseCode(500).setBody("""{"versionCode":"1"}""")) }
            val input = Data.Builder().putString("groupName", "owls").build()
            assertEquals(ListenableWorker.Result.failure(), DownLoadStickerWork(context, params(input)).doWork())
            assertFalse(repository.getStickerGroup("owls").isDownloaded)
        } finally {
            StorageUtils.setLocalServer(null)
        }
    }
}
