/*
 * Opens the picker the way GalleryLauncher.launchSelect does: the extras of the intent that call
 * started are copied onto an intent for a real GalleryPickerActivity. The test then ticks the
 * first grid cell's select box and presses next. It checks that the result carries only the uri of
 * b.jpg. Two photos are seeded one second apart, so their order in the grid decides which uri
 * comes back.
 */
package com.fenvaro.photos.gallery.common.lib.ui.picker

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import adapter.GalleryAdapter
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.GalleryLauncher
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import mediaprovider.MediaFixtures
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryPickerTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Runs after every test, so the next test starts from a new GalleryRepository.
        GalleryRepository.release()
    }

    @Test
    fun opensOnTheLaunchersExtrasAndReturnsThePickedItem() {
        MediaFixtures.setUp(app)
        val now = System.currentTimeMillis()
        val root = Environment.getExternalStorageDirectory()
        MediaFixtures.add(app, File(root, "DCIM/Camera/a.jpg"), now - 1000)
        // b.jpg is 1000 ms newer than a.jpg. The final assertion expects position 0 to be this
        // newer photo.
        val uri = MediaFixtures.add(app, File(root, "DCIM/Camera/b.jpg"), now)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        GalleryLauncher.launchSelect(host, 115, galleryMimeType = 1, selectMinCount = 1, selectMaxCount = 9)
        // Only the extras of the started intent are reused; the new Intent names
        // GalleryPickerActivity as its target.
        val intent = Intent(app, GalleryPickerActivity::class.java)
            .putExtras(shadowOf(host).nextStartedActivityForResult.intent.extras!!)
        val controller = Robolectric.buildActivity(GalleryPickerActivity::class.java, intent).setup()
        val picker: Activity = controller.get()

        val grid = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // Up to 200 rounds, sleeping 25 ms each, so about five seconds. return@repeat only ends
        // the current round, so once both photos are listed, the later rounds idle the looper
        // without sleeping.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // Counts only MediaItem entries of the adapter's list.
            if ((grid.adapter as GalleryAdapter).currentList.filterIsInstance<MediaItem>().size == 2) return@repeat
            Thread.sleep(25)
        }
        // Measuring and laying out the grid creates the view holder for position 0.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        // The tap goes to the cell's select box rather than the cell itself.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.select_box_view).performClick()
        // Idles the main looper so the selection is processed before next is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        picker.findViewById<View>(R.id.cgallery_select_multi_next).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(listOf(uri), GalleryLauncher.getSelectedUris(shadowOf(picker).resultIntent))
        // Ends the picker's lifecycle before tearDown releases the repository.
        controller.pause().stop().destroy()
    }
}
