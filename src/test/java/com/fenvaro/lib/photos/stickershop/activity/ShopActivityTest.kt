/*
 * Checks two sticker-shop screens against a repository seeded in each test. Choosing a sticker
 * group on the camera screen should start StickerShowActivity, which shows that group's title and
 * only its stickers. PosterShopActivity should mark the template whose path matches its selectPath
 * extra. Tapping another template should return that template's path with RESULT_OK and finish the
 * screen. The camera activity is kept in a field so the @After hook can pass it to
 * endCameraScreen.
 */
package com.fenvaro.lib.photos.stickershop.activity

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.camera.ui.endCameraScreen
import com.fenvaro.camera5.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.fenvaro.camera5.activity.MainCameraActivity
import poster.PosterSticker
import poster.StickerGroup
import poster.StickerItem
import repository.CutoutRepositoryProvider

@RunWith(RobolectricTestRunner::class)
class ShopActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Both tests write their seed data into the repository obtained for the application context.
     */
    private val repository = CutoutRepositoryProvider.getInstance(context).repository
    /**
     * This stays null in the poster test, which never opens the camera.
     */
    private var camera: Activity? = null

    @After
    fun endTheCameraScreen() = endCameraScreen(camera)

    /**
     * measure(0, 0) passes an UNSPECIFIED spec of size 0. The fixed 1080 by 1920 layout then gives
     * the list room to bind rows.
     */
    private fun RecyclerView.layOut() {
        measure(0, 0)
        layout(0, 0, 1080, 1920)
    }

    @Test
    fun stickerGroupOpensOnThatGroupsStickers() {
        // There are two "animals" stickers and one "weather" sticker, so the animals screen should
        // list 2.
        repository.insertStickers(listOf(
            StickerItem(1, "sticker", "cat").apply { groupName = "animals"; highResPath = "/s/cat.png" },
            StickerItem(2, "sticker", "dog").apply { groupName = "animals"; highResPath = "/s/dog.png" },
            StickerItem(3, "sticker", "sun").apply { groupName = "weather"; highResPath = "/s/sun.png" }))
        val camera = Robolectric.buildActivity(MainCameraActivity::class.java).setup().get().also { this.camera = it }
        val cameraScreen = shadowOf(camera)
        // Pops every activity the camera started for a result during setup; the loop body does
        // nothing. The group selection's start is then read separately with nextStartedActivity.
        while (cameraScreen.nextStartedActivityForResult != null) Unit
        // The group is built by hand; of its fields, only the name "animals" matches the seeded
        // stickers.
        camera.onStickerGroupSelected(StickerGroup(5, "sticker", "animals"))
        val intent = cameraScreen.nextStartedActivity
        assertEquals(StickerShowActivity::class.java.name, intent.component!!.className)
        // Robolectric does not launch started activities itself, so the captured intent is
        // replayed into a new StickerShowActivity.
        val activity = Robolectric.buildActivity(StickerShowActivity::class.java, intent).setup().get()

        assertEquals("animals", activity.findViewById<TextView>(R.id.shop_title).text.toString())
        // The list has cat and dog; sun belongs to another group.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.shop_list).adapter!!.itemCount)
    }

    @Test
    fun posterShopReturnsTheChosenTemplatesPathAndMarksTheSelectedOne() {
        // Two templates are seeded in the group "love": a.json at position 0 and b.json at
        // position 1.
        repository.addPosterSticker(PosterSticker(10, "poster_cover", "a").apply { groupName = "love"; highResPath = "/p/a.json" })
        repository.addPosterSticker(PosterSticker(11, "poster_cover", "b").apply { groupName = "love"; highResPath = "/p/b.json" })
        val intent = Intent(context, PosterShopActivity::class.java)
            .putExtra("groupName", "love").putExtra("selectPath", "/p/b.json")
        val activity = Robolectric.buildActivity(PosterShopActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.shop_list)
        list.layOut()

        // Row 1 holds b.json, the path passed as selectPath, so it starts out selected.
        assertTrue(list.findViewHolderForAdapterPosition(1)!!.itemView.isSelected)
        // Tapping row 0 picks a.json, the template that was not preselected.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The chosen path comes back under the extra "posterPath".
        assertEquals("/p/a.json", result.resultIntent.getStringExtra("posterPath"))
        assertTrue(activity.isFinishing)
    }
}
