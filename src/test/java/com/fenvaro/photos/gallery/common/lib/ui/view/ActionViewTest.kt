/*
 * Opens media in ActionViewActivity through an ACTION_VIEW intent, as another app would, and
 * checks that the detail pager lands on the given item. Each test adds rows through MediaFixtures.
 * view() then builds the activity and polls the main looper until the pager exists and the shared
 * GalleryLiveData media list is filled. The test reads that list at the pager's current index.
 * setUp clears the shared list before each test, and tearDown destroys the activity and releases
 * GalleryRepository after it.
 */
package com.fenvaro.photos.gallery.common.lib.ui.view

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import androidx.viewpager2.widget.ViewPager2
import app.gallery.util.StoragePaths
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import mediaprovider.MediaFixtures
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ActionViewTest {
    private val app = RuntimeEnvironment.getApplication()
    private val root: File = Environment.getExternalStorageDirectory()
    private val now = System.currentTimeMillis()
    /**
     * Kept so tearDown can destroy whatever activity view() built; it stays null when a test built
     * none.
     */
    private var controller: ActivityController<ActionViewActivity>? = null

    @Before
    fun setUp() {
        MediaFixtures.setUp(app)
        // GalleryLiveData is shared across tests, so a list left by an earlier test could end
        // view()'s wait before this test's media have loaded.
        GalleryLiveData.mediaListLiveData.value = null
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        GalleryRepository.release()
    }

    private fun addMedia(path: String, taken: Long): Uri = MediaFixtures.add(app, File(root, path), taken)

    /** Opens [uri] the way another app does, and waits until the pager shows it. */
    private fun view(uri: Uri, type: String): ActionViewActivity {
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
        // Checks that the manifest routes this implicit intent and type to ActionViewActivity
        // before the test builds that activity directly from the same intent.
        assertEquals(ActionViewActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val c = Robolectric.buildActivity(ActionViewActivity::class.java, intent.setClass(app, ActionViewActivity::class.java)).setup()
        controller = c
        // Polls up to 200 times with 25 ms sleeps between rounds, about five seconds of sleeping
        // in all.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            val shown = c.get().findViewById<ViewPager2>(R.id.detail_pager) != null
            if (shown && !GalleryLiveData.mediaListLiveData.value.isNullOrEmpty()) return c.get()
            Thread.sleep(25)
        }
        return c.get()
    }

    @Test
    fun opensAnImageGivenByAViewIntent() {
        addMedia("DCIM/Camera/a.jpg", now - 1000)
        val b = addMedia("DCIM/Camera/b.jpg", now)
        val activity = view(b, "image/jpeg")
        shadowOf(Looper.getMainLooper()).idle()

        val list = GalleryLiveData.mediaListLiveData.value!!
        val pager = activity.findViewById<ViewPager2>(R.id.detail_pager)
        // Both images are in the list, so the check only passes if the current index points at b's
        // URI among them.
        assertEquals(b, list[pager.currentItem].uri)
    }

    @Test
    fun opensAVideoGivenByAViewIntent() {
        val video = addMedia("Movies/c.mp4", now)
        val activity = view(video, "video/mp4")
        shadowOf(Looper.getMainLooper()).idle()

        val list = GalleryLiveData.mediaListLiveData.value!!
        val pager = activity.findViewById<ViewPager2>(R.id.detail_pager)
        assertEquals(video, list[pager.currentItem].uri)
        assertEquals("video/mp4", list[pager.currentItem].mimeType)
    }
}
