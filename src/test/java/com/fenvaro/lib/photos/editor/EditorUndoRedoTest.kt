/*
 * Drives the editor in single mode through filter, text and brightness edits and checks one pixel
 * of the shown photo as undo, redo, the compare button and save act on it. startOn sets the shared
 * editor field, and the layer and shown getters read that field on every access. applyFilter and
 * settle lay the window out and advance the main looper so lists bind their rows before any row is
 * clicked. Because rendering is asynchronous, each edit is followed by idleUntil on the shown
 * pixel before anything is asserted.
 */
package com.fenvaro.lib.photos.editor

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.editor.res.FilterLabels
import app.layer.SingleImageLayer
import app.resources.ViewIds
import com.fenvaro.lib.photos.editor.EditorLaunch.idleUntil
import com.fenvaro.lib.photos.editor.EditorLaunch.png
import com.fenvaro.lib.photos.editor.EditorLaunch.start
import com.fenvaro.lib.photos.editor.view.CategoryTuneFragment
import com.fenvaro.lib.photos.editor.view.FilterPanelFragment
import com.fenvaro.lib.photos.editor.view.SaveResultFragment
import java.time.Duration
import mediaprovider.MediaFixtures
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorUndoRedoTest {

    @After
    fun endEditors() = EditorLaunch.end()

    /**
     * Set by startOn; reading layer or shown before any startOn call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var editor: PhotoEditorActivity
    private val layer get() = editor.itemProvider as SingleImageLayer
    /**
     * A getter, so every read samples the current resultBitmap and idleUntil can poll it for a new
     * render; the !! throws while no bitmap has arrived.
     */
    private val shown get() = layer.resultBitmap!!.getPixel(30, 20)

    /** Starts the editor on a photo of one [color] and waits until the photo is shown. */
    private fun startOn(color: Int) {
        val launcher = EditorLaunch.launcher()
        editor = start(launcher, arrayListOf(png(launcher, "photo.png", color)), "single")
        // The photo is decoded asynchronously, so the first sample must wait for a bitmap.
        idleUntil { layer.resultBitmap != null }
        // Pins the unedited colour, so the later assertNotEquals checks measure the edit and not a
        // bad start.
        assertEquals(color, shown)
    }

    /** Lays the screen out again so the lists bind their rows, then lets the throttles pass. */
    private fun settle() {
        val root = editor.window.decorView
        // Exact specs give a fixed 1080 x 1920 window, whatever the test's screen qualifiers are.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        // Advancing the clock by a full second runs delayed posts as well as pending ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun click(id: Int) = editor.findViewById<View>(id).performClick()

    /** Opens the filter panel from the tool strip, picks a preset (a film one unless told) and confirms. */
    private fun applyFilter(category: Int = 1, item: Int = 2) {
        // Opens the panel directly through beautyHost, without tapping a strip row.
        editor.beautyHost.openFilter()
        settle()
        val panel = editor.supportFragmentManager.fragments.filterIsInstance<FilterPanelFragment>().single()
        val view = panel.requireView()
        // findViewHolderForAdapterPosition returns null for a row that is not bound, which is why
        // settle runs first; the !! turns a missing row into a NullPointerException.
        view.findViewById<RecyclerView>(ViewIds.categoryList).findViewHolderForAdapterPosition(category)!!.itemView.performClick()
        settle()
        // Captured before the pick, so idleUntil can wait for the preview to differ from it.
        val before = shown
        view.findViewById<RecyclerView>(ViewIds.itemList).findViewHolderForAdapterPosition(item)!!.itemView.performClick()
        idleUntil { shown != before }
        // Confirming commits the preset as an edit; the undo checks in the tests depend on this.
        view.findViewById<View>(ViewIds.confirmButton).performClick()
        settle()
    }

    /** The rows of the layer list beside the photo. */
    private fun layerRows() = editor.findViewById<RecyclerView>(ViewIds.view_item).adapter!!.itemCount

    @Test
    fun undoAndRedoTakeTheFilterAwayAndBackWhileTheTextStays() {
        startOn(Color.RED)
        // Uses the default preset: category 1, item 2.
        applyFilter()
        val filtered = shown
        assertNotEquals(Color.RED, filtered)

        val rows = layerRows()
        editor.beautyHost.openText()
        settle()
        // The EditText here carries the id editor_close_btn; the text input is reached through
        // that id.
        editor.findViewById<EditText>(ViewIds.editor_close_btn).setText("Hello")
        click(ViewIds.confirmText)
        settle()
        // Confirming the text adds exactly one row to the layer list.
        assertEquals(rows + 1, layerRows())
        val undo = editor.findViewById<View>(ViewIds.undo_button)
        val redo = editor.findViewById<View>(ViewIds.redo_button)
        assertTrue(undo.isEnabled)

        undo.performClick()
        // Undo restores the original red; the text added after the filter does not stop this.
        idleUntil { shown == Color.RED }
        assertEquals(Color.RED, shown)
        settle()
        // The filter was the only step after the original: nothing is left to undo.
        assertFalse(undo.isEnabled)
        assertTrue(redo.isEnabled)
        redo.performClick()
        idleUntil { shown == filtered }
        assertEquals(filtered, shown)
        // After one redo the history is back at its end, so undo is enabled and redo is not.
        assertTrue(undo.isEnabled)
        assertFalse(redo.isEnabled)
        // The text is a layer of its own, outside the step history: it stays through both.
        assertEquals(rows + 1, layerRows())
    }

    @Test
    fun undoAfterASecondFilterBringsTheFirstBack() {
        startOn(Color.rgb(200, 120, 60))
        // Two presets from the same category are applied one after the other, so the history holds
        // two filter steps.
        applyFilter(category = 1, item = 1)
        val first = shown
        applyFilter(category = 1, item = 2)
        // The presets must give different pixels, or the undo below could not be told apart from
        // doing nothing.
        assertNotEquals(first, shown)
        editor.findViewById<View>(ViewIds.undo_button).performClick()
        // A single undo removes only the second filter; the expected colour is first, not the
        // starting colour.
        idleUntil { shown == first }
        assertEquals(first, shown)
    }

    /** The compare button beside the photo: a finger on it shows the photo as it came, lifted the edit again. */
    @Test
    fun compareButtonShowsTheOriginalWhilePressed() {
        startOn(Color.RED)
        applyFilter()
        val filtered = shown
        val compare = editor.findViewById<View>(ViewIds.prompt_text_tv)
        // The button must be on screen and narrower than a quarter of top_replace, so the touch
        // lands on a small control and not on a full-width area.
        assertTrue(compare.isShown && compare.width < editor.findViewById<View>(ViewIds.top_replace).width / 4)
        // DOWN must come before UP: DOWN shows the original red, and UP brings back the filtered
        // colour.
        for ((action, expected) in listOf(MotionEvent.ACTION_DOWN to Color.RED, MotionEvent.ACTION_UP to filtered)) {
            val at = IntArray(2).also { compare.getLocationInWindow(it) }
            // The coordinates are the button's centre in window space, so hit-testing from the
            // decor view routes the event to it.
            val event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + compare.width / 2f, at[1] + compare.height / 2f, 0)
            editor.window.decorView.dispatchTouchEvent(event)
            event.recycle()
            idleUntil { shown == expected }
            assertEquals(expected, shown)
        }
    }

    /** Drags [bar] with a finger from its middle to [fraction] of its width. */
    private fun drag(bar: SeekBar, fraction: Float) {
        val at = IntArray(2).also { bar.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        // Down at the middle, then move and up at the fraction; for a 400 px bar at x 20 and
        // fraction 0.9, the points are 220, 380 and 380.
        val points = listOf(at[0] + bar.width / 2f, at[0] + bar.width * fraction, at[0] + bar.width * fraction)
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            // Events are 50 ms apart and share one downTime, so they read as one gesture: DOWN at
            // time, MOVE at +50, UP at +100.
            val event = MotionEvent.obtain(time, time + 50L * i, action, points[i], at[1] + bar.height / 2f, 0)
            editor.window.decorView.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    /**
     * The colour sketch, then brightness on top of it: each confirmed edit starts from the one
     * before, undo and redo step back and forth one edit at a time, and SAVE writes what is shown.
     */
    @Test
    fun editsStackUndoAndRedoStepOneEditAtATimeAndTheSaveIsWhatIsShown() {
        // Media fixtures are set up before the editor starts, because this test saves at the end.
        MediaFixtures.setUp(RuntimeEnvironment.getApplication())
        startOn(Color.rgb(200, 120, 60))
        val original = shown
        applyFilter(category = 3, item = 1) // art: colour sketch
        val sketch = shown
        assertNotEquals(original, sketch)

        editor.beautyHost.openAdjust()
        settle()
        val tune = editor.supportFragmentManager.fragments.filterIsInstance<CategoryTuneFragment>().single().requireView()
        val tools = tune.findViewById<RecyclerView>(ViewIds.tuneRecyclerView)
        // The tool list fills asynchronously, so the brightness row can only be looked for once
        // the adapter has items.
        idleUntil { tools.adapter!!.itemCount > 0 }
        settle()
        val brightness = editor.getString(FilterLabels.brightnessLevel)
        EditorLaunch.tap(editor, (0 until tools.childCount).map { tools.getChildAt(it) }
            .single { it.findViewById<TextView>(ViewIds.toolTitle).text == brightness })
        settle()
        assertEquals(brightness, tune.findViewById<TextView>(ViewIds.tuneTitle).text)
        // Dragging to 90% of the width moves the bar away from its centre start, so brightness
        // changes.
        drag(tune.findViewById(ViewIds.tuneSeekBar), 0.9f)
        idleUntil { shown != sketch }
        val both = shown
        assertNotEquals(sketch, both)
        // The adjustment is confirmed with a real tap, which makes it a second edit on top of the
        // sketch.
        EditorLaunch.tap(editor, tune.findViewById<View>(ViewIds.tuneConfirm))
        settle()

        val undo = editor.findViewById<View>(ViewIds.undo_button)
        val redo = editor.findViewById<View>(ViewIds.redo_button)
        // Two undos walk back from both to sketch to original, then two redos walk forward to
        // sketch and both, one edit per click.
        for ((button, expected) in listOf(undo to sketch, undo to original, redo to sketch, redo to both)) {
            button.performClick()
            idleUntil { shown == expected }
            assertEquals(expected, shown)
            settle()
        }
        // Undo stays enabled at the end of the history, while redo is disabled there.
        assertTrue(undo.isEnabled)
        assertFalse(redo.isEnabled)

        editor.onMenuItemClick(RoboMenuItem(ViewIds.menuSave))
        val page = { editor.supportFragmentManager.fragments.filterIsInstance<SaveResultFragment>().singleOrNull() }
        idleUntil { page()?.imageUri != null }
        val saved = editor.contentResolver.openInputStream(page()!!.imageUri!!)!!.use { BitmapFactory.decodeStream(it) }
        val pixel = saved.getPixel(saved.width / 2, saved.height / 2)
        // Checks the red (bits 16), green (8) and blue (0) channels separately, each allowed to
        // differ by at most 3; for example C87C3C against C97B3C gives 1, 1 and 0 and passes.
        assertTrue(listOf(16, 8, 0).all { Math.abs((pixel shr it and 255) - (both shr it and 255)) < 4 })
    }
}
