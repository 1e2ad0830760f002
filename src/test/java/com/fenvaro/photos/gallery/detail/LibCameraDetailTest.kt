/*
 * Opens LibCameraDetailActivity from a bare AppCompatActivity through GlideEngine.openGallery, the
 * way the camera's gallery button does. It checks that the screen starts on the given picture
 * within the camera folder's list. The started intent is read from the calling activity's shadow.
 * The test then polls the main looper until the title shows b.jpg, checks the shared
 * GalleryLiveData list, and runs the slideshow from the more menu.
 */
package com.fenvaro.photos.gallery.detail

import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import media.GlideEngine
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
import java.time.Duration

/** The camera album's gallery detail screen, as the camera's gallery button opens it. */
@RunWith(RobolectricTestRunner::class)
class LibCameraDetailTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cameraDir = File(Environment.getExternalStorageDirectory(), "DCIM/Camera")
    private val now = System.currentTimeMillis()
    private var controller: ActivityController<LibCameraDetailActivity>? = null

    @Before
    fun setUp() {
        MediaFixtures.setUp(app)
        // Cleared so a list left by an earlier test cannot pass the order check below.
        GalleryLiveData.mediaListLiveData.value = null
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        GalleryRepository.release()
    }

    @Test
    fun opensAtTheCamerasPictureAndItsSlideshowPagesThroughTheAlbum() {
        val newest = MediaFixtures.add(app, File(cameraDir, "b.jpg"), now)
        val older = MediaFixtures.add(app, File(cameraDir, "a.jpg"), now - 1000)
        // Each file has its own id, images and videos alike, as the viewer finds its item by id.
        val video = MediaFixtures.add(app, File(cameraDir, "wave.mp4"), now + 1000)
        // A plain activity plays the camera; openGallery records the intent it starts on that
        // activity's shadow.
        val camera = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        GlideEngine.openGallery(camera, newest, cameraDir.absolutePath, true)
        val c = Robolectric.buildActivity(LibCameraDetailActivity::class.java, shadowOf(camera).nextStartedActivity).setup()
        controller = c
        val activity = c.get()
        val title = { activity.findViewById<TextView>(R.id.tv_title)?.text?.toString() }
        // Up to 200 rounds of 50 ms of looper time plus a 25 ms sleep while the detail screen
        // loads.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (title() == "b.jpg") return@repeat
            Thread.sleep(25)
        }
        assertEquals("b.jpg", title())
        // Newest first by taken time: wave.mp4 (now + 1000), b.jpg (now), a.jpg (now - 1000), so
        // b.jpg opens at index 1.
        assertEquals(listOf(video, newest, older), GalleryLiveData.mediaListLiveData.value!!.map { it.uri })

        activity.findViewById<View>(R.id.bottom_control_more).performClick()
        val menu = MediaFixtures.popupMenuList(app)
        menu.performItemClick(null, 2, 2L)
        // Four seconds of looper time let the slideshow advance one page, from b.jpg at index 1 to
        // a.jpg at index 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))

        assertEquals(2, activity.findViewById<ViewPager2>(R.id.detail_pager).currentItem)
        assertEquals("a.jpg", title())
    }
}
