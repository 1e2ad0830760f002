package com.fenvaro.lib.photos.editor

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.util.JsonWriter
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.editor.EditorCallback
import app.layer.FreeSplicingLayer
import app.resources.StringResIds
import app.resources.ViewIds
import com.fenvaro.lib.photos.editor.EditorLaunch.idleUntil
import com.fenvaro.lib.photos.editor.EditorLaunch.png
import com.fenvaro.lib.photos.editor.EditorLaunch.start
import com.fenvaro.lib.photos.editor.EditorLaunch.tap
import com.fenvaro.lib.photos.editor.view.CategoryFragment
import com.fenvaro.lib.photos.editor.view.CollageBorderFragment
import com.fenvaro.lib.photos.editor.view.LayoutsFragment
import com.fenvaro.lib.photos.editor.view.MultipleFreeBackgroundFragment
import com.fenvaro.lib.photos.editor.view.PosterRatioFragment
import com.fenvaro.lib.photos.editor.widget.EditorView
import editor.adapter.BrushColorAdapter
import java.io.StringWriter
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Free, splicing and collage modes on two photos, red and blue, as the builder opens them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorLayoutModesTest {

    @After
    fun endEditors() = EditorLaunch.end()

    private fun startOnTwoPhotos(type: String): PhotoEditorActivity {
        val launcher = EditorLaunch.launcher()
        val uris = arrayListOf(png(launcher, "a.png", Color.RED), png(launcher, "b.png", Color.BLUE))
        return start(launcher, uris, type)
    }

    /** What the editor shows: its layers drawn at the frame's size. */
    private fun picture(editor: PhotoEditorActivity): Bitmap =
        editor.findViewById<EditorView>(ViewIds.editor_view).finalBitmap

    private inline fun <reified T> PhotoEditorActivity.panel(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().single()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /** Taps the tool strip's entry titled [title]. */
    private fun tapStripEntry(editor: PhotoEditorActivity, title: Int) {
        val strip = editor.panel<CategoryFragment>().requireView().findViewById<RecyclerView>(ViewIds.categoryList)
        idle()
        (0 until strip.childCount).map { strip.getChildAt(it) }
            .single { it.findViewById<TextView>(ViewIds.itemTitle).text == editor.getString(title) }.performClick()
        idle()
    }

    /** Opens the background [page]'s colour tab and picks its colour at [position] by a finger, and returns it. */
    private fun pickColor(editor: PhotoEditorActivity, page: View, position: Int): Int {
        tap(editor, page.findViewById<View>(ViewIds.editor_free_color))
        idle()
        val colors = page.findViewById<RecyclerView>(ViewIds.editor_free_color_recycler)
        tap(editor, colors.findViewHolderForAdapterPosition(position)!!.itemView)
        idle()
        return (colors.adapter as BrushColorAdapter).getColorAt(position)
    }

    @Test
    fun freeModeTurnsBothPhotosOntoTheLayoutAndTakesTheLayoutAndBackgroundChosen() {
        val editor = startOnTwoPhotos("free")
        assertEquals(EditorCallback.CropMode.Free, editor.layoutMode)
        // The generated two-photo layout: the first photo on the left half, the second on the right.
        idleUntil { picture(editor).run { getPixel(80, height / 2) == Color.RED && getPixel(240, height / 2) == Color.BLUE } }
        picture(editor).run {
            assertEquals(Color.RED, getPixel(80, height / 2))
            assertEquals(Color.BLUE, getPixel(240, height / 2))
        }

        // Choosing the layout from the layouts bar lays the same two photos out again.
        val layouts = editor.panel<LayoutsFragment>().requireView()
        layouts.findViewById<RecyclerView>(ViewIds.editor_layout_center)
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val free = editor.itemProvider as FreeSplicingLayer
        val json = StringWriter().also { free.serialize(JsonWriter(it)) }.toString()
        assertEquals(2, Regex("\"IMAGE\"").findAll(json).count())

        // The background page: its colour tab, then a colour from it, fills the canvas around the photos.
        layouts.findViewById<View>(ViewIds.ll_layout_background).performClick()
        idle()
        val background = editor.panel<MultipleFreeBackgroundFragment>().requireView()
        val chosen = pickColor(editor, background, 3)
        picture(editor).run {
            assertEquals(chosen, getPixel(1, 1))
            assertEquals(Color.RED, getPixel(80, height / 2))
            assertEquals(Color.BLUE, getPixel(240, height / 2))
        }

        // OK closes the page and keeps the colour.
        background.findViewById<View>(ViewIds.editor_freeOk).performClick()
        idleUntil { editor.supportFragmentManager.fragments.none { it is MultipleFreeBackgroundFragment } }
        assertEquals(chosen, picture(editor).getPixel(1, 1))

        // The strip's entry opens the page again; another colour, then Cancel brings the kept one back.
        tapStripEntry(editor, StringResIds.shapeTitle)
        val again = editor.panel<MultipleFreeBackgroundFragment>().requireView()
        assertNotEquals(chosen, pickColor(editor, again, 5))
        assertNotEquals(chosen, picture(editor).getPixel(1, 1))
        again.findViewById<View>(ViewIds.editor_freeCancel).performClick()
        idleUntil { editor.supportFragmentManager.fragments.none { it is MultipleFreeBackgroundFragment } }
        assertEquals(chosen, picture(editor).getPixel(1, 1))
    }

    /**
     * The collage's border page: an outer border, then a colour from its background tab, colours
     * the collage's edges around the photos.
     */
    @Test
    fun collageBorderPageColoursTheBackgroundAroundThePhotos() {
        val editor = startOnTwoPhotos("collage")
        idleUntil { picture(editor).run { getPixel(1, 1) == Color.RED } }
        tapStripEntry(editor, StringResIds.shapeTitle)
        val border = editor.panel<CollageBorderFragment>().requireView()
        border.findViewById<SeekBar>(ViewIds.editor_borderOuterSeekBar).run {
            // A finger's drag: the bar reports a user's change.
            onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, height / 2f, 0))
            onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, width * 0.8f, height / 2f, 0))
            onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, width * 0.8f, height / 2f, 0))
        }
        idle()
        assertEquals(Color.WHITE, picture(editor).getPixel(1, 1))

        border.findViewById<RecyclerView>(ViewIds.editor_collage_edit_recycler)
            .findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        // The tab hosts the free background page.
        val page = editor.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<MultipleFreeBackgroundFragment>().single().requireView()
        val chosen = pickColor(editor, page, 3)
        picture(editor).run {
            assertEquals(chosen, getPixel(1, 1))
            assertEquals(Color.RED, getPixel(width / 4, height / 2))
            assertEquals(Color.BLUE, getPixel(width * 3 / 4, height / 2))
        }
    }

    @Test
    fun splicingModeStacksBothPhotosInTheStripAndTakesTheRatioChosen() {
        val editor = startOnTwoPhotos("splicing")
        assertEquals(EditorCallback.CropMode.Splicing, editor.layoutMode)
        // The generated strip: two square frames, one under the other, so twice as tall as wide.
        idleUntil { picture(editor).run { getPixel(160, 160) == Color.RED && getPixel(160, 480) == Color.BLUE } }
        picture(editor).run {
            assertEquals(320 to 640, width to height)
            assertEquals(Color.RED, getPixel(160, 160))
            assertEquals(Color.BLUE, getPixel(160, 480))
        }

        // The tool strip's frame entry (after the splicing entry) opens the ratio page; 1:1 squares the strip.
        val strip = editor.panel<CategoryFragment>().requireView().findViewById<RecyclerView>(ViewIds.categoryList)
        idle()
        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        editor.panel<PosterRatioFragment>().requireView().findViewById<RecyclerView>(ViewIds.ratioRecycler)
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(ViewIds.iconView).performClick()
        idle()
        idleUntil { picture(editor).height == 320 }
        picture(editor).run {
            assertEquals(320 to 320, width to height)
            assertEquals(Color.RED, getPixel(160, 80))
            assertEquals(Color.BLUE, getPixel(160, 240))
        }
    }
}
