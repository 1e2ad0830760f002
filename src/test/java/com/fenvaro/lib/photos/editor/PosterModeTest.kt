/*
 * Drives the photo editor in poster mode end to end under Robolectric with native graphics, so the
 * pixels it reads back are really drawn. Each test starts an editor on small single-colour PNGs
 * and then reads the poster layer back in two ways. saved() serialises the layer to JSON to check
 * the template id, the cell outlines and which photo sits in each cell. shownAt() renders the
 * layer into a bitmap to check that each cell shows its photo's colour. The second and third tests
 * change the template through the cover panel, the poster shop and the category strip.
 */
package com.fenvaro.lib.photos.editor

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.util.JsonWriter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.editor.EditorCallback
import app.layer.PosterLayer
import app.resources.ColorRes
import app.resources.ViewIds
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.camera5.R
import com.fenvaro.lib.photos.editor.EditorLaunch.idleUntil
import com.fenvaro.lib.photos.editor.EditorLaunch.png
import com.fenvaro.lib.photos.editor.EditorLaunch.start
import com.fenvaro.lib.photos.editor.view.PosterCoverFragment
import com.fenvaro.lib.photos.stickershop.activity.PosterShopActivity
import java.io.StringWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PosterModeTest {

    /**
     * Runs after every test, passed or failed, so an editor left open by one test does not carry
     * into the next.
     */
    @After
    fun endEditors() = EditorLaunch.end()

    /**
     * Set by startPoster, or directly by the third test, before anything reads it; the first test
     * compares the saved IMAGE entries with it in order.
     */
    private lateinit var uris: ArrayList<Uri>

    /** Imports the bundled catalogues as the app's start does, then opens two photos as a poster. */
    private fun startPoster(): PhotoEditorActivity {
        val launcher = EditorLaunch.launcher()
        EditorLaunch.importCatalogues(launcher.application)
        // The two photos are filled red and blue, so a single sampled pixel tells which photo a
        // cell shows.
        uris = arrayListOf(png(launcher, "a.png", Color.RED), png(launcher, "b.png", Color.BLUE))
        return start(launcher, uris, "poster")
    }

    /** The poster layer as it saves itself: its template and the photo in each cell. */
    private fun saved(editor: PhotoEditorActivity): JSONObject {
        // The cast throws ClassCastException if the editor's item provider is not a poster layer,
        // for example when the editor did not open in poster mode.
        val layer = editor.itemProvider as PosterLayer
        // The layer writes through android.util.JsonWriter into a StringWriter, and fastjson then
        // parses the text so keys such as Layout and PosterElement can be read directly.
        return JSON.parseObject(StringWriter().also { layer.serialize(JsonWriter(it)) }.toString())
    }

    /** The poster layer's colour at (fx, fy), fractions of its size, once each cell shows its photo. */
    private fun shownAt(editor: PhotoEditorActivity, fx: Float, fy: Float): Int {
        val layer = editor.itemProvider as PosterLayer
        // The bitmap takes the layer's own size, with width and height truncated to whole pixels;
        // a fraction of 1 or more would put getPixel out of range and throw.
        val picture = Bitmap.createBitmap(layer.width.toInt(), layer.height.toInt(), Bitmap.Config.ARGB_8888)
        layer.draw(Canvas(picture))
        return picture.getPixel((fx * picture.width).toInt(), (fy * picture.height).toInt())
    }

    /**
     * Returns each cell's outline as an SVG-style path string, in the order the layout's PathShape
     * array lists them.
     */
    private fun cellPaths(poster: JSONObject) =
        poster.getJSONObject("Layout").getJSONArray("PathShape").map { (it as JSONObject).getString("Path") }

    @Test
    fun posterModeLaysTheTwoPhotosIntoTheFirstTemplatesCells() {
        val editor = startPoster()
        assertEquals(EditorCallback.CropMode.Poster, editor.layoutMode)

        val poster = saved(editor)
        // Template 0 stacks two full-width cells: the top one spans y 60 to 690 and the bottom one
        // y 750 to 1380, both from x 60 to 1020.
        assertEquals(0, poster.getJSONObject("Layout").getIntValue("Id"))
        assertEquals(listOf("M60,60 L1020,60 L1020,690 L60,690 Z", "M60,750 L1020,750 L1020,1380 L60,1380 Z"),
            cellPaths(poster))
        // Photos are stored per cell in the order they were passed to the editor.
        assertEquals(uris.map { it.toString() },
            poster.getJSONArray("PosterElement").map { (it as JSONObject).getString("IMAGE") })
        // The top cell shows the first photo, the bottom one the second.
        idleUntil { shownAt(editor, 0.5f, 0.74f) == Color.BLUE }
        // Both samples sit at the horizontal centre, about a quarter and three quarters of the way
        // down. The wait above only ends early once blue appears, so both colours are asserted
        // afterwards.
        assertEquals(Color.RED, shownAt(editor, 0.5f, 0.26f))
        assertEquals(Color.BLUE, shownAt(editor, 0.5f, 0.74f))
    }

    @Test
    fun coverPanelOpensTheShopAndTheTemplateChosenThereIsApplied() {
        val editor = startPoster()
        // single() fails unless exactly one cover panel is attached.
        val panel = editor.supportFragmentManager.fragments.filterIsInstance<PosterCoverFragment>().single()
        val covers = panel.requireView().findViewById<RecyclerView>(ViewIds.posterRecycler)
        // Waits for the cover list to hold both covers before anything is tapped.
        idleUntil { covers.adapter!!.itemCount == 2 }

        // Clicking the panel's close button starts the shop for a result; the shadow records that
        // request rather than launching it.
        panel.requireView().findViewById<View>(ViewIds.closeButton).performClick()
        val request = shadowOf(editor).nextStartedActivityForResult
        assertEquals(PosterShopActivity::class.java.name, request.intent.component!!.className)
        assertEquals("posterCollage2", request.intent.getStringExtra("groupName"))

        // The shop is built from the very intent the editor sent, so it reads the same groupName
        // extra.
        val shop = Robolectric.buildActivity(PosterShopActivity::class.java, request.intent).setup().get()
        val list = shop.findViewById<RecyclerView>(R.id.shop_list)
        // Measuring and laying out at 1080 by 1920 binds the rows that
        // findViewHolderForAdapterPosition needs; without this the holder is null and !! throws.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        assertEquals(2, list.adapter!!.itemCount)
        // Taps the second of the two shop entries; the shop answers with that entry's
        // high-resolution asset path.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val answer = shadowOf(shop)
        assertEquals(Activity.RESULT_OK, answer.resultCode)
        assertEquals("file:///android_asset/editor_posters/posterCollage2/highRes/poster_2_2.webp",
            answer.resultIntent.getStringExtra("posterPath"))

        // Android hands the shop's answer to the editor under the code it started the shop with.
        shadowOf(editor).receiveResult(request.intent, answer.resultCode, answer.resultIntent)
        // Runs whatever handling of the result was posted to the main looper before the layer is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val poster = saved(editor)
        // Template 1 splits the same area into two side-by-side cells, x 60 to 525 and x 555 to
        // 1020, so the samples move to the left and right at mid height.
        assertEquals(1, poster.getJSONObject("Layout").getIntValue("Id"))
        assertEquals(listOf("M60,60 L525,60 L525,1380 L60,1380 Z", "M555,60 L1020,60 L1020,1380 L555,1380 Z"),
            cellPaths(poster))
        idleUntil { shownAt(editor, 0.73f, 0.5f) == Color.BLUE }
        assertEquals(Color.RED, shownAt(editor, 0.27f, 0.5f))
        assertEquals(Color.BLUE, shownAt(editor, 0.73f, 0.5f))
    }

    /**
     * Three photos from the camera's Editor tab on a phone: the first template is laid and the
     * cover panel slides away whole (no empty band above the strip); the strip's first entry slides
     * it back, and a finger on the second cover lays that template.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun aFingerOnACoverInThePanelTheStripOpensLaysItsTemplate() {
        val launcher = EditorLaunch.launcher()
        EditorLaunch.importCatalogues(launcher.application)
        uris = arrayListOf(png(launcher, "a.png", Color.RED), png(launcher, "b.png", Color.BLUE), png(launcher, "c.png", Color.GREEN))
        // Clears any last tap remembered from an earlier test, so the throttle does not swallow
        // the taps below.
        EditorLaunch.clearTapThrottle()
        // Goes through the camera's own launch call. The intent it starts is then taken from the
        // launcher's shadow and opened as the editor.
        CameraUtils.UtilTools.launchEditor(launcher, uris, "poster", "white", 121, true)
        val editor = EditorLaunch.open(launcher, shadowOf(launcher).nextStartedActivityForResult.intent)
        val covers = editor.supportFragmentManager.fragments.filterIsInstance<PosterCoverFragment>().single()
            .requireView().findViewById<RecyclerView>(ViewIds.posterRecycler)
        val container = editor.findViewById<View>(ViewIds.fragmentContainer)
        // True when the container's top-centre pixel has the white-accent colour. This holds while
        // the panel covers the top row, so false means the panel has slid away whole and left no
        // band above the strip.
        val panelShown = {
            val drawn = Bitmap.createBitmap(container.width, container.height, Bitmap.Config.ARGB_8888)
            container.draw(Canvas(drawn))
            drawn.getPixel(drawn.width / 2, 0) == editor.getColor(ColorRes.colorWhiteAccent)
        }
        // Waits until both covers are listed and the panel has slid out.
        idleUntil { covers.adapter!!.itemCount == 2 && !panelShown() }
        assertFalse(panelShown())

        // Taps the strip's first entry, which slides the panel back in.
        EditorLaunch.tap(editor, editor.findViewById<RecyclerView>(ViewIds.categoryList).getChildAt(0))
        idleUntil(panelShown)
        // Taps the second cover. Its template has id 1, which the wait then polls for in the saved
        // layer.
        EditorLaunch.tap(editor, covers.getChildAt(1))
        idleUntil { saved(editor).getJSONObject("Layout").getIntValue("Id") == 1 }
        assertEquals(1, saved(editor).getJSONObject("Layout").getIntValue("Id"))
    }
}
