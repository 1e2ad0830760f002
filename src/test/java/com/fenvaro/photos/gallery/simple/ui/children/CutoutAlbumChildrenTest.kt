/*
 * A Robolectric test opens CutoutAlbumChildrenActivity on one folder through intent extras and
 * checks that it lists only that folder's media, newest first. It then enters selection mode with
 * a long press, extends the selection from the top bar, and deletes after a simulated system
 * confirmation. items() reads the grid adapter's current list, and waitFor polls it because
 * loading is asynchronous. tearDown destroys the stored activity and releases GalleryRepository.
 */
package com.fenvaro.photos.gallery.simple.ui.children

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import adapter.GalleryAdapter
import mediaprovider.MediaFixtures
import mediaprovider.MediaFixtures.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import kotlinx.coroutines.runBlocking

/** The cut-out album: its items, selected all and deleted after the system confirms. */
@RunWith(RobolectricTestRunner::class)
class CutoutAlbumChildrenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The folder's last segment, Cutout, is also the toolbar title the test expects.
     */
    private val album = File(Environment.getExternalStorageDirectory(), "Pictures/Cutout")
    private val now = System.currentTimeMillis()
    private var controller: ActivityController<CutoutAlbumChildrenActivity>? = null

    @Before
    fun setUp() = MediaFixtures.setUp(app)

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        GalleryRepository.release()
    }

    private fun items(activity: Activity): List<MediaItem> =
        (activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as GalleryAdapter).currentList.filterIsInstance<MediaItem>()

    @Test
    fun showsTheAlbumsItemsAndDeletesTheSelectedOnes() {
        MediaFixtures.add(app, File(album, "cut1.png"), now - 1000)
        MediaFixtures.add(app, File(album, "cut2.png"), now)
        // A file outside the album folder; the list must still hold exactly two items.
        MediaFixtures.add(app, File(Environment.getExternalStorageDirectory(), "DCIM/Camera/other.jpg"), now)
        // The extras name the album folder and pass 0 for both the source type and the media type.
        val intent = Intent(app, CutoutAlbumChildrenActivity::class.java)
            .putExtra("key-album-path", album.absolutePath)
            .putExtra("key-file-source-type", 0)
            .putExtra("args-media-type", 0)
        val c = Robolectric.buildActivity(CutoutAlbumChildrenActivity::class.java, intent).setup()
        controller = c
        val activity = c.get()
        waitFor { items(activity).size == 2 }
        // Newest first: cut2.png (now) before cut1.png (now - 1000).
        assertEquals(listOf("cut2.png", "cut1.png"), items(activity).map { it.displayName })
        assertEquals("Cutout", activity.findViewById<Toolbar>(R.id.cutout_children_toolbar).title)

        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Exact 1080x1920 specs give the list a size, so layout binds view holders for the visible
        // positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // A long press on the first item enters selection mode, which shows the select top bar.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        val top = activity.findViewById<ViewGroup>(R.id.cutout_children_select_top)
        assertEquals(View.VISIBLE, top.visibility)
        // Taps the top bar's child at index 2; since both files must be gone afterwards, the
        // selection has to cover both items before delete.
        top.getChildAt(2).performClick()
        activity.findViewById<View>(R.id.cutout_select_delete).performClick()
        // The delete click starts a system request for result, answered below.
        val request = shadowOf(activity).nextStartedActivityForResult
        // The view model skips a delete while the repository is still preloading.
        waitFor { !runBlocking { GalleryRepository.create(app) }.isLoaded }
        // RESULT_OK stands for the user's confirmation; after it the list empties and both files
        // are removed from disk.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitFor { items(activity).isEmpty() }

        assertEquals(emptyList<MediaItem>(), items(activity))
        assertFalse(File(album, "cut1.png").exists())
        assertFalse(File(album, "cut2.png").exists())
    }
}
