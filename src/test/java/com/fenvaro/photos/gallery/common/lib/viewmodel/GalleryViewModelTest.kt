/*
 * Checks GalleryViewModel's round trip of deleting a photo to the recycle bin and restoring it,
 * against MediaStore rows added through MediaFixtures. Every read goes through await, which idles
 * the main looper between polls. Timeline reads go through timeLine, which forces a fresh
 * refreshTimeLine result and retries until the names match. A repository from
 * GalleryRepository.create is queried directly to confirm the move reached the bin before the
 * timeline is checked again.
 */
package com.fenvaro.photos.gallery.common.lib.viewmodel

import android.app.Application
import android.os.Environment
import android.os.Looper
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import mediaprovider.MediaFixtures
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The gallery pages' view model over the media-provider stand-in. */
@RunWith(RobolectricTestRunner::class)
class GalleryViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        MediaFixtures.setUp(app)
    }

    @After
    fun tearDown() {
        GalleryRepository.release()
    }

    private fun addImage(path: String, taken: Long) {
        MediaFixtures.add(app, File(Environment.getExternalStorageDirectory(), path), taken)
    }

    /** Runs the main looper until [done] holds (the view model's work hops to IO and back). */
    private fun <T> await(read: () -> T, done: (T) -> Boolean): T {
        // Gives up after 10 000 ms and returns the last value anyway, so the caller's assertEquals
        // reports the mismatch instead of the loop running forever.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val value = read()
            if (done(value) || System.currentTimeMillis() > end) return value
            Thread.sleep(20)
        }
    }

    /** The timeline's media, read again until they are [expected] (the repository's work settles). */
    private fun timeLine(vm: GalleryViewModel, expected: List<String>): List<String?> = await({
        // Clearing the value first means the inner await only accepts a result posted after this
        // refreshTimeLine call, not a stale one.
        vm.timeLineData.value = null
        vm.refreshTimeLine(2)
        // Only MediaItem rows count; group headers in the items list are dropped before the names
        // are compared.
        await({ vm.timeLineData.value }) { it != null }!!.items.filterIsInstance<MediaItem>().map { it.fileName }
    }) { it == expected }

    @Test
    fun deleteMovesToTheRecycleBinFromWhereItRestores() {
        addImage("DCIM/Camera/a.jpg", now - 1000)
        addImage("DCIM/Camera/b.jpg", now)
        val vm = GalleryViewModel(app)
        assertEquals(listOf("b.jpg", "a.jpg"), timeLine(vm, listOf("b.jpg", "a.jpg")))
        val repo = runBlocking { GalleryRepository.create(app) }
        val a = runBlocking(Dispatchers.IO) { repo.getMediaByType(1) }.single { it.fileName == "a.jpg" }

        vm.moveMediaToTrash(mutableListOf(a))
        // Waits until getItemsByCount(1) is not empty, so the trash move has landed in the
        // repository before the timeline is refreshed.
        await({ runBlocking(Dispatchers.IO) { repo.getItemsByCount(1) } }) { it.isNotEmpty() }
        assertEquals(listOf("b.jpg"), timeLine(vm, listOf("b.jpg")))
        vm.getRecyclerBinList(spanCount = 4, containAd = false)
        val bin = await({ vm.mediaData.value }) { it != null }!!.allMediaItems
        assertEquals(listOf("a.jpg"), bin.map { it.fileName })

        // Restoring the whole bin list must put a.jpg back after b.jpg, because a was taken a
        // second earlier.
        vm.restoreFromRecyclerBin(bin.toMutableList())
        assertEquals(listOf("b.jpg", "a.jpg"), timeLine(vm, listOf("b.jpg", "a.jpg")))
    }
}
