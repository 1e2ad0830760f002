package com.fenvaro.lib.photos.editor

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.editor.res.FilterLabels
import app.layer.SingleImageLayer
import app.resources.StringResIds
import app.resources.ViewIds
import com.fenvaro.camera5.R
import com.fenvaro.lib.photos.editor.EditorLaunch.idleUntil
import com.fenvaro.lib.photos.editor.EditorLaunch.png
import com.fenvaro.lib.photos.editor.EditorLaunch.screen
import com.fenvaro.lib.photos.editor.EditorLaunch.start
import com.fenvaro.lib.photos.editor.widget.EditorView
import com.fenvaro.lib.photos.editor.view.BlankFragment
import com.fenvaro.lib.photos.editor.view.BrushFragment
import com.fenvaro.lib.photos.editor.view.BrushSettingsFragment
import com.fenvaro.lib.photos.editor.view.CategoryFragment
import com.fenvaro.lib.photos.editor.view.CategoryMosaicFragment
import com.fenvaro.lib.photos.editor.view.CategorySkinFragment
import com.fenvaro.lib.photos.editor.view.CollageLayoutFragment
import com.fenvaro.lib.photos.editor.view.CategoryTuneFragment
import com.fenvaro.lib.photos.editor.view.FilterPanelFragment
import com.fenvaro.lib.photos.editor.view.FocusFragment
import com.fenvaro.lib.photos.editor.view.PosterRatioFragment
import com.fenvaro.lib.photos.editor.view.PreviewSize
import com.fenvaro.lib.photos.editor.view.StickerFragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorToolEntriesTest {

    /** Each test starts and leaves the strip's tap throttle cleared. */
    @Before
    @After
    fun clearTapThrottle() = EditorLaunch.clearTapThrottle()

    @After
    fun endEditors() = EditorLaunch.end()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun layOut(list: RecyclerView, width: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, width, 300)
        idle(0)
    }

    /**
     * Taps the row of [list] whose [titleId] view reads [title] (on its [clickId] view, if given),
     * past the strip's 200 ms tap throttle.
     */
    private fun tap(list: RecyclerView, titleId: Int, title: String, clickId: Int = View.NO_ID) {
        layOut(list, 8000)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(titleId).text == title }
        idle(300)
        (if (clickId == View.NO_ID) row else row.findViewById(clickId)).performClick()
        idle(1500)
    }

    /**
     * Single mode's strip (CategoryFragment) offers frame, decor, text, sticker, paint, mosaic,
     * split, sharpen child, skin, sharpen, note, light, adjust, filter and effect. Split shares and
     * sharpen child asks for an interstitial: neither opens a panel. Crop, cutout and curves are
     * not in the single-mode strip.
     */
    @Test
    fun eachSingleModeToolStripEntryOpensItsPanelAndBackClosesIt() {
        val launcher = EditorLaunch.launcher()
        val editor = start(launcher, arrayListOf(png(launcher, "single.png", Color.RED)), "single")
        idleUntil { (editor.itemProvider as SingleImageLayer).resultBitmap != null }
        val fragments = editor.supportFragmentManager
        val strip = fragments.fragments.filterIsInstance<CategoryFragment>().single()
            .requireView().findViewById<RecyclerView>(ViewIds.categoryList)
        fun shown(type: Class<out Fragment>) = fragments.fragments.any { type.isInstance(it) && it.isAdded }

        val panels = linkedMapOf(
            StringResIds.frameTitle to PosterRatioFragment::class.java,
            StringResIds.decorTitle to BrushFragment::class.java,
            StringResIds.stickerTitle to StickerFragment::class.java,
            StringResIds.paintTitle to BrushSettingsFragment::class.java,
            StringResIds.mosaicTitle to CategoryMosaicFragment::class.java,
            StringResIds.skinTitle to CategorySkinFragment::class.java,
            StringResIds.sharpenTitle to BrushFragment::class.java,
            StringResIds.noteTitle to PreviewSize::class.java,
            StringResIds.lightTitle to BlankFragment::class.java,
            StringResIds.adjustTitle to CategoryTuneFragment::class.java,
            StringResIds.filterTitle to FilterPanelFragment::class.java,
            StringResIds.effectTitle to FocusFragment::class.java)
        for ((title, panel) in panels) {
            tap(strip, ViewIds.itemTitle, editor.getString(title))
            assertTrue(editor.getString(title), shown(panel))
            if (panel == CategoryTuneFragment::class.java) {
                // The adjust panel's grain entry swaps the one bar for the grain size and amount bars.
                val tune = fragments.fragments.filterIsInstance<CategoryTuneFragment>().single().requireView()
                idleUntil { tune.findViewById<RecyclerView>(ViewIds.tuneRecyclerView).adapter!!.itemCount > 0 }
                tap(tune.findViewById(ViewIds.tuneRecyclerView), ViewIds.toolTitle,
                    editor.getString(FilterLabels.grainLevel), ViewIds.toolContainer)
                assertEquals(View.VISIBLE, tune.findViewById<View>(ViewIds.grainLayout).visibility)
            }
            editor.onBackPressed()
            idle(3000)
            assertFalse(editor.getString(title), shown(panel))
            assertFalse(editor.isFinishing)
        }

        // Text adds a text layer holding the hint and opens the text input; cancel drops the text.
        val layers = editor.findViewById<RecyclerView>(ViewIds.view_item).adapter!!
        val before = layers.itemCount
        tap(strip, ViewIds.itemTitle, editor.getString(StringResIds.textTitle))
        val input = editor.findViewById<EditText>(ViewIds.editor_close_btn)
        assertEquals(before + 1, layers.itemCount)
        assertTrue(input.hasFocus())
        assertEquals(editor.getString(StringResIds.textHint), input.hint.toString())
        editor.findViewById<View>(ViewIds.cancelText).performClick()
        idle(3000)
        assertFalse(editor.isFinishing)
    }

    /**
     * A finger's taps on a phone's screen: the layouts bar's frame lies closed below the strip, so
     * the strip's rows take them in single mode (before and after a panel closes) and in collage
     * mode, where the layout entry opens the layouts page above the strip, a layout tapped in it is
     * laid, and the entry tapped again closes the page.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun realTapsReachTheStripAndTheLayoutsPageItOpens() {
        val launcher = EditorLaunch.launcher()
        fun PhotoEditorActivity.shown(type: Class<out Fragment>) = supportFragmentManager.fragments.any { type.isInstance(it) }
        fun PhotoEditorActivity.tapRow(title: Int) {
            val strip = supportFragmentManager.fragments.filterIsInstance<CategoryFragment>().single()
                .requireView().findViewById<RecyclerView>(ViewIds.categoryList)
            screen(this, "touch-strip")
            idle(300)
            EditorLaunch.tap(this, (0 until strip.childCount).map { strip.getChildAt(it) }
                .single { it.findViewById<TextView>(ViewIds.itemTitle).text == getString(title) })
            idle(1500)
        }

        val single = start(launcher, arrayListOf(png(launcher, "single.png", Color.RED)), "single")
        idleUntil { (single.itemProvider as SingleImageLayer).resultBitmap != null }
        single.tapRow(StringResIds.decorTitle)
        assertTrue(single.shown(BrushFragment::class.java))
        single.onBackPressed()
        idle(3000)
        single.tapRow(StringResIds.frameTitle)
        assertTrue(single.shown(PosterRatioFragment::class.java))

        val collage = start(launcher, arrayListOf(png(launcher, "a.png", Color.RED), png(launcher, "b.png", Color.BLUE)), "collage")
        val picture = { collage.findViewById<EditorView>(ViewIds.editor_view).finalBitmap }
        idleUntil { picture().run { getPixel(width / 4, height / 2) == Color.RED } }
        collage.tapRow(StringResIds.layoutTitle)
        val layouts = collage.supportFragmentManager.fragments.filterIsInstance<CollageLayoutFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.ef_collage_layout_list)
        screen(collage, "touch-collage-layouts")
        // The second layout stacks the photos: red over blue.
        EditorLaunch.tap(collage, layouts.getChildAt(1))
        idleUntil { picture().run { getPixel(width / 2, height / 4) == Color.RED && getPixel(width / 2, height * 3 / 4) == Color.BLUE } }
        picture().run {
            assertEquals(Color.RED, getPixel(width / 2, height / 4))
            assertEquals(Color.BLUE, getPixel(width / 2, height * 3 / 4))
        }
        collage.tapRow(StringResIds.layoutTitle)
        assertFalse(collage.shown(CollageLayoutFragment::class.java))
    }
}
