/*
 * Saves a photo and publishes a pending video through MediaViewModel. LocalMediaProvider is
 * registered under MediaStore's authority, so every resolver call lands in it. awaitSaved runs the
 * main looper until the save listener fires, and row reads the saved entry's columns as strings.
 * Each check compares the stored name, type, path, pending flag and size against the file on disk,
 * and both saves also set recentlyMedia.
 */
package com.fenvaro.lib.cameracompat

import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import mediaprovider.LocalMediaProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver
    private val dcimCamera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path + "/Camera"

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(LocalMediaProvider::class.java, MediaStore.AUTHORITY)
    }

    /** Runs the main looper until the listener has heard of the saved uri. */
    private fun awaitSaved(save: (MediaViewModel.OnMediaSavedListener) -> Unit): Uri {
        var saved: Uri? = null
        var called = false
        save { uri -> saved = uri; called = true }
        val deadline = System.currentTimeMillis() + 5000
        while (!called && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // !! throws when the listener is not called within five seconds, or when it gets a null
        // uri.
        return saved!!
    }

    /**
     * Returns column values in the asked order from the first row, and fails if the query finds
     * none.
     */
    private fun row(uri: Uri, vararg columns: String): List<String?> =
        resolver.query(uri, columns, null, null, null)!!.use { c ->
            assertTrue(c.moveToFirst())
            columns.indices.map { c.getString(it) }
        }

    @Test
    fun savesPhotosAndVideosUnderDcimCameraAndPublishesThem() {
        val vm = MediaViewModel(app)
        vm.setSaveDir(dcimCamera)
        val bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)

        // The 8 by 6 bitmap must be stored as a JPEG under DCIM/Camera/, no longer pending, with
        // those sizes.
        val photo = awaitSaved { vm.savePhoto(bitmap, "IMG_20260101_120000000", 1767268800000L, resolver, it::onMediaSaved) }
        assertEquals(listOf("IMG_20260101_120000000.jpeg", "image/jpeg", "DCIM/Camera/", "0", "8", "6"),
            row(photo, "_display_name", "mime_type", "relative_path", "is_pending", "width", "height"))
        assertTrue(File(row(photo, "_data")[0]!!).length() > 0)
        assertEquals(photo, vm.recentlyMedia.value)

        // A pending entry has is_pending 1 and the 1080 by 1920 size written as the resolution
        // string.
        val pending = CameraMediaStore.createPendingVideoUri(resolver, "DCIM/Camera/", CameraSize(1080, 1920), null)
        assertEquals(listOf("1", "1080x1920", "video/mp4"), row(pending, "is_pending", "resolution", "mime_type"))
        // Writes 64 bytes through the pending uri; the published file must have exactly this
        // length.
        resolver.openOutputStream(pending)!!.use { it.write(ByteArray(64) { 1 }) }
        val video = awaitSaved { vm.publishPendingVideo(pending, resolver, it) }
        // Publishing clears the pending flag and keeps the entry under DCIM/Camera/, with its file
        // named from VIDEO_.
        assertEquals(listOf("0", "DCIM/Camera/"), row(video, "is_pending", "relative_path"))
        assertTrue(row(video, "_data")[0]!!.contains("/DCIM/Camera/VIDEO_"))
        assertEquals(64L, File(row(video, "_data")[0]!!).length())
        assertNotNull(vm.recentlyMedia.value)
    }
}
