/*
 * Robolectric tests open CameraSimpleDetailActivity on one item's uri with the camera folder as
 * album path, then page, rename, delete and show info through its bottom bar. open() waits until
 * the pager and the first VideoDetailFragment have a current item, then idles two seconds of
 * main-looper time. Actions that need system consent are completed with confirmSystemRequest.
 * Results are then polled through the disk, the fragment's current item or GalleryLiveData. setUp
 * clears GalleryLiveData.mediaListLiveData, which is shared across tests, and tearDown destroys
 * the activity and releases GalleryRepository.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.camera

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.dialog.MediaInfoFragment
import app.gallery.util.StoragePaths
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.runBlocking
import mediaprovider.MediaFixtures
import mediaprovider.MediaFixtures.confirmSystemRequest
import mediaprovider.MediaFixtures.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The camera album's detail screen, as the camera opens it (GlideEngine.openGallery). */
@RunWith(RobolectricTestRunner::class)
class CameraSimpleDetailTest {
    private val app = RuntimeEnvironment.getApplication()
    private val root: File = Environment.getExternalStorageDirectory()
    private val cameraDir = File(root, "DCIM/Camera")
    private val now = System.currentTimeMillis()
    private var controller: ActivityController<CameraSimpleDetailActivity>? = null

    @Before
    fun setUp() {
        MediaFixtures.setUp(app)
        // Cleared so the delete test's waitFor cannot succeed on a list left over from an earlier
        // test.
        GalleryLiveData.mediaListLiveData.value = null
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        GalleryRepository.release()
    }

    private fun addMedia(name: String, taken: Long): Uri = MediaFixtures.add(app, File(cameraDir, name), taken)

    /** Runs the main looper (and the pager's item animations) until [done] holds. */
    private fun open(uri: Uri): CameraSimpleDetailActivity {
        // The item is passed as the intent data, and the album is passed as the key-album-path
        // extra.
        val intent = Intent(app, CameraSimpleDetailActivity::class.java).setData(uri)
            .putExtra("key-album-path", cameraDir.absolutePath)
        val c = Robolectric.buildActivity(CameraSimpleDetailActivity::class.java, intent).setup()
        controller = c
        // The pager may not exist yet, so it is checked for null before the fragment's current
        // item is read.
        waitFor { c.get().findViewById<ViewPager2>(R.id.detail_pager) != null && detail(c.get()).getCurrentItem2() != null }
        // The extra two seconds let the pager's delayed work and item animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return c.get()
    }

    private fun detail(activity: Activity) =
        (activity as CameraSimpleDetailActivity).supportFragmentManager.fragments.filterIsInstance<VideoDetailFragment>().first()

    /**
     * Throws if the detail fragment has no current item yet.
     */
    private fun current(activity: Activity) = detail(activity).getCurrentItem2()!!

    /** Opens the bottom bar's "more" menu and picks its [index]th entry. */
    private fun pickMore(activity: Activity, index: Int) {
        activity.findViewById<View>(R.id.bottom_control_more).performClick()
        // The popup's list is fetched from MediaFixtures; performItemClick passes the index as
        // both position and id.
        val list = MediaFixtures.popupMenuList(app)
        list.performItemClick(null, index, index.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pagesThroughTheAlbumsItems() {
        val older = addMedia("a.jpg", now - 1000)
        val newer = addMedia("b.jpg", now)
        val activity = open(older)
        assertEquals(older, current(activity).uri)

        // Items run newest first, so page 0 holds b.jpg even though the screen opened on a.jpg.
        activity.findViewById<ViewPager2>(R.id.detail_pager).currentItem = 0
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(newer, current(activity).uri)
    }

    @Test
    fun renamesTheItemAfterTheSystemConfirms() {
        val uri = addMedia("a.jpg", now)
        val activity = open(uri)

        // Entry 0 opens an input dialog; the name is given without extension and the file ends up
        // as trip.jpg.
        pickMore(activity, 0)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_input_edit).setText("trip")
        dialog.findViewById<View>(R.id.dialog_input_confirm).performClick()
        confirmSystemRequest(activity)
        waitFor { File(cameraDir, "trip.jpg").exists() && current(activity).displayName == "trip.jpg" }

        assertTrue(File(cameraDir, "trip.jpg").exists())
        assertFalse(File(cameraDir, "a.jpg").exists())
        assertEquals("trip.jpg", current(activity).displayName)
    }

    /** The screen is recreated (a rotation) while the system's confirmation is open. */
    @Test
    fun renamesTheItemWhenTheSystemConfirmsAfterTheScreenWasRecreated() {
        val uri = addMedia("a.jpg", now)
        pickMore(open(uri), 0)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_input_edit).setText("trip")
        dialog.findViewById<View>(R.id.dialog_input_confirm).performClick()

        // recreate() replaces the activity while the system request is pending, so the
        // confirmation is delivered to the new instance, which must still finish the rename.
        val activity = controller!!.recreate().get()
        waitFor { detail(activity).getCurrentItem2() != null }
        confirmSystemRequest(activity)
        waitFor { File(cameraDir, "trip.jpg").exists() && current(activity).displayName == "trip.jpg" }

        assertTrue(File(cameraDir, "trip.jpg").exists())
        assertFalse(File(cameraDir, "a.jpg").exists())
        assertEquals("trip.jpg", current(activity).displayName)
    }

    @Test
    fun deletesTheItemIntoTheRecycleBin() {
        addMedia("a.jpg", now - 1000)
        val gone = addMedia("b.jpg", now)
        val activity = open(gone)

        activity.findViewById<View>(R.id.bottom_control_delete).performClick()
        confirmSystemRequest(activity)
        // The deleted item must leave the shared list and be the only entry returned by
        // getItemsByCount(0).
        waitFor { GalleryLiveData.mediaListLiveData.value?.none { it.uri == gone } == true }

        assertEquals(listOf("a.jpg"), GalleryLiveData.mediaListLiveData.value!!.map { it.displayName })
        val bin = runBlocking { GalleryRepository.create(app).getItemsByCount(0) }
        assertEquals(listOf(gone), bin.map { it.uri })
    }

    @Test
    fun showsTheItemsInfo() {
        val activity = open(addMedia("a.jpg", now))

        // Entry 1 adds a MediaInfoFragment to the detail fragment's child manager, tagged with the
        // class's simple name.
        pickMore(activity, 1)
        val info = detail(activity).childFragmentManager.findFragmentByTag(MediaInfoFragment::class.simpleName)
        assertNotNull(info)
        assertTrue(info!!.requireView().findViewsWithText("a.jpg").isNotEmpty())
    }

    private fun View.findViewsWithText(text: String): List<View> {
        val out = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT collects views whose displayed text contains the string; only
        // TextViews are kept.
        findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT)
        return out.filterIsInstance<TextView>()
    }
}
