/*
 * Drives the adorn and LUT filter sync and download workers against a MockWebServer and checks
 * what lands in the Room database and on disk. StorageUtils points at the local server before each
 * test and is reset afterwards. Worker runs and DAO calls all go through one single-thread
 * executor. Each test enqueues responses in the order the workers request them and checks every
 * requested path. It then covers a good download, a failing one that asks for a retry, and a later
 * config list that drops, changes and adds entries.
 */
package com.fenvaro.camera.fa.data

import android.content.Context
import common.StorageUtils
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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

@RunWith(RobolectricTestRunner::class)
class StickerAndLutSyncTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * One thread serves both run and db, so a worker and the queries after it never overlap.
     */
    private val io = Executors.newSingleThreadExecutor()

    @Before
    fun setUp() {
        server.start()
        // The base URL ends in a slash; the workers' requests arrive with paths such as
        // /facamera/adorns/....
        StorageUtils.setLocalServer(server.url("/").toString())
    }

    @After
    fun tearDown() {
        // The reset keeps later tests from reaching this server once it is shut down.
        StorageUtils.setLocalServer(null)
        server.shutdown()
    }

    /** Runs the worker off the main thread, as WorkManager does; Room refuses the main thread. */
    private fun run(create: (Context, WorkerParameters) -> Worker, input: Data = Data.EMPTY): ListenableWorker.Result {
        // Attempt 0, with the same executor handed to the worker as its background executor.
        val params = TestWorkerParams.of(input, 0, io)
        // Blocks the test thread until doWork returns its result.
        return io.submit<ListenableWorker.Result> { create(context, params).doWork() }.get()
    }

    private fun <T> db(block: () -> T): T = io.submit<T> { block() }.get()

    @Test
    fun stickerConfigSyncFillsDatabaseAndZipDownloadMarksAdornDownloaded() {
        // One group, 7, named cats, with two children: 70 (ears.zip) and 71 (nose.zip).
        server.enqueue(
            MockResponse().setBody(
                """[{"id":7,"name":"cats","title":"Cats","icon":"cats.png","priority":3,
                "dateCreated":1,"dateModified":1,"children":[
                {"id":70,"groupId":7,"title":"Ears","content":"ears.zip","dateModified":1},
                {"id":71,"groupId":7,"title":"Nose","content":"nose.zip","dateModified":1}]}]"""
            )
        )
        assertEquals(ListenableWorker.Result.success(), run(::AdornsConfigsSyncWorker))
        assertEquals("/facamera/adorns/adorn_groups.json", server.takeRequest().path)
        val dao = context.faCameraDb.adornDao()
        assertEquals(listOf(7L), db { dao.getAdornGroups() }.map { it.id })
        assertEquals(listOf(70L, 71L), db { dao.getAdornsByGroup(7) }.map { it.id }.sorted())

        // The archive holds a __MACOSX entry and ears.png, 3 bytes long, to check what extraction
        // keeps.
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use {
                it.putNextEntry(ZipEntry("__MACOSX/skip.png")); it.write(1); it.closeEntry()
                it.putNextEntry(ZipEntry("ears.png")); it.write(byteArrayOf(1, 2, 3)); it.closeEntry()
            }
        }.toByteArray()
        server.enqueue(MockResponse().setBody(Buffer().write(zip)))
        val input = Data.Builder().putLong("id", 70).build()
        // The download worker reads the adorn's id from the input as a Long under "id".
        assertEquals(ListenableWorker.Result.success(), run(::AdornDownloadWorker, input))
        // The URL joins the group's name, cats, with the adorn's content file, ears.zip.
        assertEquals("/facamera/adorns/cats/ears.zip", server.takeRequest().path)
        // The test sets dirName to the group's name itself before asking for file paths.
        val adorn = db { dao.getAdornById(70) }.apply { dirName = "cats" }
        assertTrue(adorn.isDownloaded)
        // ears.png was extracted with its 3 bytes; the __MACOSX entry was skipped and the zip
        // itself is not kept.
        assertEquals(3L, File(adorn.getFilesDir(context, "ears.png")).length())
        assertFalse(File(adorn.getFilesDir(context, "__MACOSX/skip.png")).exists())
        assertFalse(File(adorn.getContentFilePath(context)).exists())

        // A 500 response makes the worker ask for a retry and leaves adorn 71 not downloaded.
        server.enqueue(MockResponse().setResponseCode(500))
        val failed = run(::AdornDownloadWorker, Data.Builder().putLong("id", 71).build())
        assertEquals(ListenableWorker.Result.retry(), failed)
        assertFalse(db { dao.getAdornById(71) }.isDownloaded)

        // the next list drops 70, brings a newer 71 and a new 72
        server.enqueue(MockResponse().setBody("""[{"id":7,"name":"cats","title":"Cats","icon":"cats.png","priority":3,
            "dateCreated":1,"dateModified":1,"children":[{"id":71,"groupId":7,"title":"Nose","content":"nose2.zip","dateModified":2},
            {"id":72,"groupId":7,"title":"Tail","content":"tail.zip","dateModified":2}]}]"""))
        assertEquals(ListenableWorker.Result.success(), run(::AdornsConfigsSyncWorker))
        // Adorn 70 is missing from the new list; its row stays but is flagged to be removed later.
        assertTrue(db { dao.getAdornById(70) }.isRemoveLater)
        assertEquals("nose2.zip", db { dao.getAdornById(71) }.content)
        assertEquals("tail.zip", db { dao.getAdornById(72) }.content)
    }

    @Test
    fun lutConfigSyncFillsDatabaseAndTableDownloadMarksFilterDownloaded() {
        // The LUT sync first fetches a version, "2", then the list at luts.json, as the two path
        // checks below confirm.
        server.enqueue(MockResponse().setBody("2"))
        server.enqueue(
            MockResponse().setBody(
                """[{"id":3,"defaultValue":0.6,"name":"film","priority":1,
                "children":[{"id":31,"groupId":3,"name":"warm","table":"warm.png","icon":"warm.jpg"},
                {"id":32,"groupId":3,"name":"cold","table":"cold.png","icon":"cold.jpg"}]}]"""
            )
        )
        assertEquals(ListenableWorker.Result.success(), run(::LutFilterConfigSyncWorkerImpl))
        assertEquals("/facamera/luts/version", server.takeRequest().path)
        assertEquals("/facamera/luts/luts.json", server.takeRequest().path)
        val dao = context.faCameraDb.selroLiaDao()
        assertEquals(listOf(3), db { dao.getAllGroups() }.map { it.id })
        assertEquals(listOf(31, 32), db { dao.getFiltersByGroupId(3) }.map { it.id }.sorted())

        // The response body becomes the table file's content.
        server.enqueue(MockResponse().setBody("lut-bytes"))
        val ok = run(::LutFilterDownloadWorkerImpl, Data.Builder().putInt("id", 31).build())
        assertEquals(ListenableWorker.Result.success(), ok)
        assertEquals("/facamera/luts/film/warm.png", server.takeRequest().path)
        val filter = db { dao.getFilterById(31) }
        assertTrue(filter.isDownloaded)
        // The test searches external files, external cache and cache directories; single demands
        // exactly one warm.png among them.
        val table = listOfNotNull(context.getExternalFilesDir(null), context.externalCacheDir, context.cacheDir)
            .flatMap { it.walk().toList() }.single { it.name == "warm.png" }
        assertTrue(table.path.endsWith("luts/film/warm.png"))
        assertEquals("lut-bytes", table.readText())

        // A 404 makes the worker ask for a retry and leaves filter 32 not downloaded.
        server.enqueue(MockResponse().setResponseCode(404))
        val failed = run(::LutFilterDownloadWorkerImpl, Data.Builder().putInt("id", 32).build())
        assertEquals(ListenableWorker.Result.retry(), failed)
        assertFalse(db { dao.getFilterById(32) }.isDownloaded)

        // a newer list: the group changed, filter 31 is gone, 32 changed and 33 is new
        server.enqueue(MockResponse().setBody("3"))
        server.enqueue(MockResponse().setBody("""[{"id":3,"defaultValue":0.8,"name":"film","priority":1,"children":[
            {"id":32,"groupId":3,"name":"cold","table":"cold2.png"},{"id":33,"groupId":3,"name":"mint","table":"mint.png"}]}]"""))
        assertEquals(ListenableWorker.Result.success(), run(::LutFilterConfigSyncWorkerImpl))
        // The group's default changes from 0.6 to 0.8, compared exactly.
        assertEquals(0.8f, db { dao.getAllGroups() }.single().defaultValue, 0f)
        // Group 3 now lists only 32, whose table changed to cold2.png, and the new 33; 31 is no
        // longer among its filters.
        assertEquals(listOf("cold2.png", "mint.png"), db { dao.getFiltersByGroupId(3) }.sortedBy { it.id }.map { it.table })
    }
}
