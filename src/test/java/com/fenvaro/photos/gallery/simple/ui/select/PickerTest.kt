/*
 * Robolectric tests for CGallerySelectActivity, always built from the intent that
 * GalleryLauncher.launchSelect starts on a plain AppCompatActivity host. They cover the type
 * filter, the min and max counts on the next button, the order of returned uris, delivery to a
 * GalleryCallback when launched from the camera, and selecting through the SelectDetailActivity
 * preview. Every controller is kept in controllers so tearDown can destroy it. The repository and
 * the launcher's singleton callback are reset afterwards, so no test sees another's state.
 */
package com.fenvaro.photos.gallery.simple.ui.select

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.gallery.util.StoragePaths
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.GalleryLauncher
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity
import com.fenvaro.photos.gallery.simple.ui.select.fragment.MediaSelectFragment
import adapter.GalleryAdapter
import gallery.GalleryCallback
import mediaprovider.MediaFixtures
import mediaprovider.MediaFixtures.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PickerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val root: File = Environment.getExternalStorageDirectory()
    private val now = System.currentTimeMillis()
    /**
     * A list, because one test opens both the picker and its preview.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        MediaFixtures.setUp(app)
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        GalleryRepository.release()
        // The callback lives on the launcher singleton, so it would otherwise reach the next test.
        GalleryLauncher.getInstance().galleryCallback = null
    }

    private fun addMedia(path: String, taken: Long): Uri = MediaFixtures.add(app, File(root, path), taken)

    /** Runs the main looper until [done] holds, letting the repository's IO work finish. */
    /** The picker as the camera opens it: GalleryLauncher.launchSelect from an activity. */
    private fun openPicker(mediaType: Int, min: Int, max: Int): Activity {
        // The host only captures the started intent; request code 115 and the counts travel in
        // that intent to the picker.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        GalleryLauncher.launchSelect(host, 115, galleryMimeType = mediaType, selectMinCount = min, selectMaxCount = max)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        val controller = Robolectric.buildActivity(CGallerySelectActivity::class.java, intent).setup()
        controllers += controller
        return controller.get()
    }

    private fun grid(activity: Activity): RecyclerView = activity.findViewById(R.id.recyclerView)

    private fun gridItems(activity: Activity): List<MediaItem> =
        (grid(activity).adapter as GalleryAdapter).currentList.filterIsInstance<MediaItem>()

    /**
     * The list is laid out first so the holder exists; the tap hits the item's select box rather
     * than the item, which would open the preview.
     */
    private fun tapSelectBox(activity: Activity, position: Int) {
        val list = grid(activity)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val holder = list.findViewHolderForAdapterPosition(position)!!
        holder.itemView.findViewById<View>(R.id.select_box_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun opensOnTheLaunchersExtrasWithAlbumsAndItemsOfTheType() {
        addMedia("DCIM/Camera/a.jpg", now - 2000)
        addMedia("DCIM/Camera/b.jpg", now - 1000)
        // With mediaType 1 the mp4 is left out, so the grid holds two items and the album list
        // one.
        addMedia("Movies/c.mp4", now)
        val picker = openPicker(mediaType = 1, min = 1, max = 9)

        waitFor { gridItems(picker).size == 2 }
        assertEquals(listOf("b.jpg", "a.jpg"), gridItems(picker).map { it.fileName })
        val albums = picker.findViewById<RecyclerView>(R.id.album_recycler_view).adapter!!
        assertEquals(1, albums.itemCount)
        // Nothing is selected yet, below the minimum of 1.
        assertFalse(picker.findViewById<View>(R.id.cgallery_select_multi_next).isEnabled)
    }

    @Test
    fun nextEnablesAtTheMinimumRefusesPastTheMaximumAndReturnsTheOrderChosen() {
        // p1 at now - 1000, p2 at now - 2000, p3 at now - 3000; newest first puts p1, p2, p3 at
        // positions 0, 1, 2, i.e. uris[0], uris[1], uris[2].
        val uris = (1..3).map { addMedia("DCIM/Camera/p$it.jpg", now - it * 1000L) }
        val picker = openPicker(mediaType = 1, min = 2, max = 2)
        waitFor { gridItems(picker).size == 3 }
        val next = picker.findViewById<View>(R.id.cgallery_select_multi_next)

        // One pick (uris[2]) is under min 2; the second pick (uris[0]) enables next.
        tapSelectBox(picker, 2)
        assertFalse(next.isEnabled)
        tapSelectBox(picker, 0)
        assertTrue(next.isEnabled)
        // A third pick exceeds max 2 and is refused with a toast.
        tapSelectBox(picker, 1)
        assertEquals("You can select up to 2 items", ShadowToast.getTextOfLatestToast())

        next.performClick()
        val result = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The result keeps pick order, not grid order: uris[2] then uris[0].
        assertEquals(listOf(uris[2], uris[0]), GalleryLauncher.getSelectedUris(result))
        assertEquals(listOf("image/jpeg", "image/jpeg"), result.getStringArrayListExtra("key-select-mime-types"))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun fromTheCameraThePicksGoToTheAppsCallbackWithThePageInfo() {
        val uri = addMedia("DCIM/Camera/a.jpg", now)
        val picked = ArrayList<Any?>()
        GalleryLauncher.getInstance().galleryCallback = object : GalleryCallback {
            override fun isAdShowing(context: Context) = false
            override fun onMediaAction(activity: Activity?, uri: Uri?, path: String?, type: String?, position: Int) {}
            override fun onEdit(activity: Activity?, uri: Uri?, type: String?, position: Int) {}
            override fun onCollage(activity: Activity?, imgList: ArrayList<Uri>?) {}
            override fun onMediaPicked(activity: Activity?, imgList: ArrayList<Uri>?, videoList: ArrayList<String>?,
                                       imgTitleList: ArrayList<String?>?, pageInfo: Bundle?) {
                picked.addAll(listOf(imgList, imgTitleList, pageInfo?.getInt("ARG_REQUEST_CODE")))
            }
        }
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // With fromCamera and finishActivity = false, picks go to onMediaPicked with the extra
        // bundle as pageInfo, and the picker stays open.
        GalleryLauncher.launchSelect(host, 114, 1, 1, 1, false, finishActivity = false,
            extraBundle = Bundle().apply { putInt("ARG_REQUEST_CODE", 114) }, fromCamera = true)
        val picker = Robolectric.buildActivity(CGallerySelectActivity::class.java,
            shadowOf(host).nextStartedActivityForResult.intent).setup().also { controllers += it }.get()
        waitFor { gridItems(picker).size == 1 }

        tapSelectBox(picker, 0)
        picker.findViewById<View>(R.id.cgallery_select_multi_next).performClick()
        // The callback receives the uri list, the title list and the request code 114 read back
        // from pageInfo.
        assertEquals(listOf(listOf(uri), listOf("a.jpg"), 114), picked)
        assertFalse(picker.isFinishing)
    }

    @Test
    fun thePreviewsCheckSelectsTheItem() {
        addMedia("DCIM/Camera/a.jpg", now - 1000)
        val uri = addMedia("DCIM/Camera/b.jpg", now)
        val picker = openPicker(mediaType = 1, min = 1, max = 9)
        waitFor { gridItems(picker).size == 2 }

        val list = grid(picker)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Tapping the item itself, not its select box, starts the preview for result.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent: Intent = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(SelectDetailActivity::class.java.name, intent.component!!.className)

        val preview = Robolectric.buildActivity(SelectDetailActivity::class.java, intent).setup()
        controllers += preview
        // The host runs no activity transition, so the preview's bar fades in once its item loaded.
        waitFor { preview.get().findViewById<View>(R.id.detail_top_view).alpha == 1f }
        assertEquals(1f, preview.get().findViewById<View>(R.id.detail_top_view).alpha)
        // Checking in the preview selects the item in the still-open picker, enabling next; the
        // returned uri is b.jpg, the newest at position 0.
        preview.get().findViewById<View>(R.id.select_detail_check).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(picker.findViewById<View>(R.id.cgallery_select_multi_next).isEnabled)
        picker.findViewById<View>(R.id.cgallery_select_multi_next).performClick()
        assertEquals(listOf(uri), GalleryLauncher.getSelectedUris(shadowOf(picker).resultIntent))
    }
}
