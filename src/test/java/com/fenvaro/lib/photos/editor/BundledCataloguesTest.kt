/*
 * Drives the photo editor under Robolectric with native graphics on a 411 x 891 dp xxhdpi screen,
 * after the bundled catalogues have been imported before each test. Each test starts the editor on
 * solid-colour PNGs through EditorLaunch, waits for background decoding with idleUntil, then opens
 * panels from the tool strip or from buttons. It checks pixels of the rendered picture against the
 * middle colour of the bundled asset images. For shop pages the test plays the system's part: it
 * builds the shop on the captured intent and feeds the shop's result back. The last test reads
 * catalogue data directly through TemplateViewModel and the repository.
 */
package com.fenvaro.lib.photos.editor

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.layer.SingleImageLayer
import app.resources.StringResIds
import app.resources.ViewIds
import com.fenvaro.camera5.R
import com.fenvaro.lib.photos.editor.EditorLaunch.idleUntil
import com.fenvaro.lib.photos.editor.EditorLaunch.png
import com.fenvaro.lib.photos.editor.EditorLaunch.screen
import com.fenvaro.lib.photos.editor.EditorLaunch.start
import com.fenvaro.lib.photos.editor.EditorLaunch.tap
import com.fenvaro.lib.photos.editor.view.CategoryFragment
import com.fenvaro.lib.photos.editor.view.LayoutsFragment
import com.fenvaro.lib.photos.editor.view.MultipleFreeBackgroundFragment
import com.fenvaro.lib.photos.editor.view.SaveResultFragment
import com.fenvaro.lib.photos.editor.view.SplicingCategoryFragment
import com.fenvaro.lib.photos.editor.view.StickerFragment
import com.fenvaro.lib.photos.editor.widget.EditorView
import com.fenvaro.lib.photos.stickershop.activity.FreeBackgroundActivity
import com.fenvaro.lib.photos.stickershop.activity.SplicingShopActivity
import java.time.Duration
import mediaprovider.MediaFixtures
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import repository.CutoutRepositoryProvider
import viewmodel.TemplateViewModel

/** The bundled catalogues as the app's start imports them and the editor's panels and shops list them, on a phone's screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class BundledCataloguesTest {

    /**
     * Closes every editor started through EditorLaunch and drains the main looper, so queued
     * editor work cannot run during the next test.
     */
    @After
    fun endEditors() = EditorLaunch.end()

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The throttle's last-tap time is static and outlives the test, while the clock restarts;
        // without this reset the first tap could be dropped.
        EditorLaunch.clearTapThrottle()
        // Each import task is awaited with get(), so the catalogues are in the repository before
        // any editor starts.
        EditorLaunch.importCatalogues(app)
    }

    /**
     * Moves the main looper's clock ahead by ms and runs what falls due then; work on other
     * threads is not awaited.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The colour of a bundled picture (each is one solid shape), at its middle. */
    private fun colourOf(asset: String) =
        app.assets.open(asset).use { BitmapFactory.decodeStream(it) }.run { getPixel(width / 2, height / 2) }

    /**
     * Writes one 60 x 40 PNG per colour, named photo0.png, photo1.png and so on. For example,
     * startOn("free", RED, BLUE) gives a red photo0 and a blue photo1, then the editor is started
     * with request code 121.
     */
    private fun startOn(type: String, vararg colors: Int): PhotoEditorActivity {
        val launcher = EditorLaunch.launcher()
        val uris = ArrayList(colors.mapIndexed { i, color -> png(launcher, "photo$i.png", color) })
        return start(launcher, uris, type)
    }

    /**
     * finalBitmap is the picture that every pixel assertion here reads.
     */
    private fun picture(editor: PhotoEditorActivity): Bitmap = editor.findViewById<EditorView>(ViewIds.editor_view).finalBitmap

    /**
     * single() fails unless exactly one fragment of type T is attached, and requireView() throws
     * if that fragment has no view yet.
     */
    private inline fun <reified T : androidx.fragment.app.Fragment> PhotoEditorActivity.panel(): View =
        supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    /** Draws the screen (which lays the lists out) and taps the row at [position] of [list]. */
    private fun tapRow(editor: Activity, list: RecyclerView, position: Int) {
        screen(editor, "catalogue-rows")
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; !! turns
        // that into an immediate failure.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // 1500 ms lets delayed posts started by the click run.
        idle(1500)
    }

    /** Opens the shop that [button] starts, taps its material at [position] and hands the answer back. */
    private fun choose(editor: PhotoEditorActivity, button: View, shop: Class<out Activity>, count: Int, position: Int): String {
        button.performClick()
        // Robolectric records the request instead of starting the shop; popping it checks that the
        // button asked for the expected activity.
        val request = shadowOf(editor).nextStartedActivityForResult
        assertEquals(shop.name, request.intent.component!!.className)
        // The shop is built on the editor's own intent, so it sees every extra the editor put
        // there.
        val opened = Robolectric.buildActivity(shop, request.intent).setup().get()
        val list = opened.findViewById<RecyclerView>(R.id.shop_list)
        screen(opened, "catalogue-shop-${shop.simpleName}")
        assertEquals(count, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val answer = shadowOf(opened)
        // Delivers the shop's recorded result code and intent to the editor, as finishing the shop
        // would.
        shadowOf(editor).receiveResult(request.intent, answer.resultCode, answer.resultIntent)
        idle(1500)
        // Returns the request's groupName extra, or "" when it is absent; the splicing test
        // expects "splicingCollage3".
        return request.intent.getStringExtra("groupName") ?: ""
    }

    @Test
    fun stickerPanelListsTheCatalogueLaysTheStickerChosenAndThePhotoSavesWithIt() {
        MediaFixtures.setUp(app)
        val editor = startOn("single", Color.WHITE)
        // Waits until the single-image layer has decoded the photo. idleUntil gives up after 10 s
        // without failing, so only later assertions catch a timeout.
        idleUntil { (editor.itemProvider as SingleImageLayer).resultBitmap != null }
        val strip = editor.panel<CategoryFragment>().findViewById<RecyclerView>(ViewIds.categoryList)
        idle(300)
        (0 until strip.childCount).map { strip.getChildAt(it) }
            .single { it.findViewById<TextView>(ViewIds.itemTitle).text == editor.getString(StringResIds.stickerTitle) }
            .performClick()
        idle(1500)
        val stickers = editor.panel<StickerFragment>().findViewById<RecyclerView>(ViewIds.editor_sticker_catalogue)
        // Waits for the catalogue's five stickers; row 1, tapped next, is the green dot according
        // to the comment below.
        idleUntil { stickers.adapter!!.itemCount == 5 }
        tapRow(editor, stickers, 1)
        // The green dot lies in the middle of the photo.
        val green = colourOf("editor_stickers/dots/highRes/dot_green.png")
        idleUntil { picture(editor).run { getPixel(width / 2, height / 2) } == green }
        screen(editor, "catalogue-sticker")
        picture(editor).run {
            assertEquals(green, getPixel(width / 2, height / 2))
            // The corner stays the white of the photo, so the sticker covers the middle only.
            assertEquals(Color.WHITE, getPixel(1, 1))
        }

        // The photo saves with its sticker over it, as shown.
        editor.onMenuItemClick(RoboMenuItem(ViewIds.menuSave))
        // Re-reads the fragments on each call, since the result page appears only once saving is
        // done.
        val page = { editor.supportFragmentManager.fragments.filterIsInstance<SaveResultFragment>().singleOrNull() }
        idleUntil { page()?.imageUri != null }
        val saved = editor.contentResolver.openInputStream(page()!!.imageUri!!)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(Color.WHITE, saved.getPixel(1, 1))
        val middle = saved.getPixel(saved.width / 2, saved.height / 2)
        // Compares red, green and blue (shifts 16, 8, 0) with a tolerance below 8, ignoring alpha.
        // A channel of 250 against 255 passes; 246 would fail.
        assertTrue(listOf(16, 8, 0).all { Math.abs((middle shr it and 255) - (green shr it and 255)) < 8 })
    }

    @Test
    fun freeModeLiesOnFreeCollage1AndTakesTheBackgroundChosenFromItsListOrTheShop() {
        val editor = startOn("free", Color.RED, Color.BLUE)
        // The free layout starts on free_1, seen at corner pixel (1, 1) outside the photos.
        idleUntil { picture(editor).getPixel(1, 1) == colourOf("editor_frees/freeCollage1/highRes/free_1.png") }
        assertEquals(colourOf("editor_frees/freeCollage1/highRes/free_1.png"), picture(editor).getPixel(1, 1))

        editor.panel<LayoutsFragment>().findViewById<View>(ViewIds.ll_layout_background).performClick()
        idle(1500)
        val page = editor.panel<MultipleFreeBackgroundFragment>()
        page.findViewById<View>(ViewIds.editor_free_background).performClick()
        val backgrounds = page.findViewById<RecyclerView>(ViewIds.editor_free_recycler)
        // The list holds three backgrounds, so row 2 is free_3.
        idleUntil { backgrounds.adapter!!.itemCount == 3 }
        tapRow(editor, backgrounds, 2)
        idleUntil { picture(editor).getPixel(1, 1) == colourOf("editor_frees/freeCollage1/highRes/free_3.png") }
        screen(editor, "catalogue-free")
        assertEquals(colourOf("editor_frees/freeCollage1/highRes/free_3.png"), picture(editor).getPixel(1, 1))

        // The shop lists three backgrounds and row 1 is chosen, which the check below expects to
        // be free_2.
        choose(editor, page.findViewById(ViewIds.editor_free_shop), FreeBackgroundActivity::class.java, 3, 1)
        val second = colourOf("editor_frees/freeCollage1/highRes/free_2.png")
        idleUntil { picture(editor).getPixel(1, 1) == second }
        assertEquals(second, picture(editor).getPixel(1, 1))

        // OK keeps it; the page opened again from the strip, a colour, then Cancel bring it back.
        tap(editor, page.findViewById(ViewIds.editor_freeOk))
        idle(1500)
        val strip = editor.panel<CategoryFragment>().findViewById<RecyclerView>(ViewIds.categoryList)
        tap(editor, (0 until strip.childCount).map { strip.getChildAt(it) }
            .single { it.findViewById<TextView>(ViewIds.itemTitle).text == editor.getString(StringResIds.shapeTitle) })
        idle(1500)
        val again = editor.panel<MultipleFreeBackgroundFragment>()
        tap(editor, again.findViewById(ViewIds.editor_free_color))
        // Colour row 3 must change the corner, so that Cancel has something to undo.
        tap(editor, again.findViewById<RecyclerView>(ViewIds.editor_free_color_recycler).findViewHolderForAdapterPosition(3)!!.itemView)
        assertNotEquals(second, picture(editor).getPixel(1, 1))
        tap(editor, again.findViewById(ViewIds.editor_freeCancel))
        // Cancel must restore free_2, the background kept by OK.
        idleUntil { picture(editor).getPixel(1, 1) == second }
        assertEquals(second, picture(editor).getPixel(1, 1))
    }

    @Test
    fun splicingLaysTheFirstCoverOverTheStripAndTheCoverChosenInTheShop() {
        val editor = startOn("splicing", Color.RED, Color.BLUE, Color.GREEN)
        val first = colourOf("editor_splicings/splicingCollage3/thumb/splicing_3_1.png")
        // Cover 1's colour at the top centre, the first photo (red) at one sixth of the height and
        // the third photo (green) at five sixths. For example, a 900-pixel-tall picture is sampled
        // at rows 1, 150 and 750.
        idleUntil { picture(editor).run { getPixel(width / 2, 1) == first && getPixel(width / 2, height / 6) == Color.RED } }
        picture(editor).run {
            assertEquals(first, getPixel(width / 2, 1))
            assertEquals(Color.RED, getPixel(width / 2, height / 6))
            assertEquals(Color.GREEN, getPixel(width / 2, height * 5 / 6))
        }
        // The layouts bar (which fills its list off the main thread) and the cover panel list both covers for three photos.
        val bar = editor.panel<LayoutsFragment>().findViewById<RecyclerView>(ViewIds.editor_layout_center)
        idleUntil { bar.adapter!!.itemCount == 2 }
        // Repeated after the wait because idleUntil does not fail on a timeout itself.
        assertEquals(2, bar.adapter!!.itemCount)
        val covers = editor.panel<SplicingCategoryFragment>()
        assertEquals(2, covers.findViewById<RecyclerView>(ViewIds.coverList).adapter!!.itemCount)

        // The shop lists two covers and row 1 is chosen; the request must name the three-photo
        // group.
        val group = choose(editor, covers.findViewById(ViewIds.shopButton), SplicingShopActivity::class.java, 2, 1)
        assertEquals("splicingCollage3", group)
        val second = colourOf("editor_splicings/splicingCollage3/thumb/splicing_3_2.png")
        idleUntil { picture(editor).getPixel(picture(editor).width / 2, 1) == second }
        screen(editor, "catalogue-splicing")
        picture(editor).run {
            // The second cover's strip: each photo framed by a margin of the background.
            assertEquals(second, getPixel(width / 2, 1))
            assertEquals(Color.RED, getPixel(width / 2, height / 6))
            // x = 2 lies in the margin left of the photo, so it shows the white background.
            assertEquals(Color.WHITE, getPixel(2, height / 6))
        }
    }

    /** Each photo count the pickers allow has its layouts, each with a cell a photo, and one cover a layout. */
    @Test
    fun everyPhotoCountThePickersAllowHasItsLayoutsAndCovers() {
        // The view model is used without any editor, straight on the imported catalogues.
        val templates = TemplateViewModel(app)
        val repository = CutoutRepositoryProvider.getInstance(app).repository
        for (count in 1..9) {
            // value is read at once, so it must already be set when loadPosters returns; !! fails
            // otherwise.
            val posters = templates.loadPosters(count, false).value!!
            assertEquals("posters for $count", 2, posters.size())
            // Each poster has one path shape per photo, for example four shapes for count 4.
            for (i in 0 until posters.size()) assertEquals(count, posters.valueAt(i).pathShapes.size)
            // The cover group is named from the count, for example "posterCollage4"; it needs as
            // many covers as there are posters.
            assertEquals(posters.size(), repository.getPosterCovers("posterCollage$count").size)
        }
        // Splicing counts start at 2 rather than 1.
        for (count in 2..9) {
            val strips = templates.loadSplicings(count).value!!
            assertEquals("splicings for $count", 2, strips.size())
            for (i in 0 until strips.size()) assertEquals(count, strips.valueAt(i).paths.size)
            assertEquals(strips.size(), repository.getSplicingCovers("splicingCollage$count").size)
        }
    }
}
