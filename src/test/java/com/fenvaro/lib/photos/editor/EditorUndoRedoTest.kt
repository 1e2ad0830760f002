package com.fenvaro.lib.photos.editor

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.layer.SingleImageLayer
import app.resources.ViewIds
import com.fenvaro.lib.photos.editor.EditorLaunch.idleUntil
import com.fenvaro.lib.photos.editor.EditorLaunch.png
import com.fenvaro.lib.photos.editor.EditorLaunch.start
import com.fenvaro.lib.photos.editor.view.FilterPanelFragment
import com.fenvaro.lib.photos.editor.view.SaveResultFragment
import java.time.Duration
import mediaprovider.MediaFixtures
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

    private lateinit var editor: PhotoEditorActivity
    private val layer get() = editor.transformHost as SingleImageLayer
    private val shown get() = layer.resultBitmap!!.getPixel(30, 20)

    /** Starts the editor on a red photo and waits until the photo is shown. */
    private fun startOnRed() {
        val launcher = EditorLaunch.launcher()
        editor = start(launcher, arrayListOf(png(launcher, "red.png", Color.RED)), "single")
        idleUntil { layer.resultBitmap != null }
        assertEquals(Color.RED, shown)
    }

    /** Lays the screen out again so the lists bind their rows, then lets the throttles pass. */
    private fun settle() {
        val root = editor.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun click(id: Int) = editor.findViewById<View>(id).performClick()

    /** Opens the filter panel from the tool strip, picks a film preset and confirms. */
    private fun applyFilter() {
        editor.beautyHost.openFilter()
        settle()
        val panel = editor.supportFragmentManager.fragments.filterIsInstance<FilterPanelFragment>().single()
        val view = panel.requireView()
        view.findViewById<RecyclerView>(ViewIds.categoryList).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        settle()
        view.findViewById<RecyclerView>(ViewIds.itemList).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idleUntil { shown != Color.RED }
        view.findViewById<View>(ViewIds.confirmButton).performClick()
        settle()
    }

    /** The rows of the layer list beside the photo. */
    private fun layerRows() = editor.findViewById<RecyclerView>(ViewIds.view_item).adapter!!.itemCount

    @Test
    fun undoAndRedoTakeTheFilterAwayAndBackWhileTheTextStays() {
        startOnRed()
        applyFilter()
        val filtered = shown
        assertNotEquals(Color.RED, filtered)

        val rows = layerRows()
        editor.beautyHost.openText()
        settle()
        editor.findViewById<EditText>(ViewIds.editor_close_btn).setText("Hello")
        click(ViewIds.confirmText)
        settle()
        assertEquals(rows + 1, layerRows())
        val undo = editor.findViewById<View>(ViewIds.undo_button)
        val redo = editor.findViewById<View>(ViewIds.redo_button)
        assertTrue(undo.isEnabled)

        undo.performClick()
        idleUntil { shown == Color.RED }
        assertEquals(Color.RED, shown)
        settle()
        // The filter was the only step after the original: nothing is left to undo.
        assertFalse(undo.isEnabled)
        assertTrue(redo.isEnabled)
        redo.performClick()
        idleUntil { shown == filtered }
        assertEquals(filtered, shown)
        assertTrue(undo.isEnabled)
        assertFalse(redo.isEnabled)
        // The text is a layer of its own, outside the step history: it stays through both.
        assertEquals(rows + 1, layerRows())
    }

    @Test
    fun savedPhotoShowsTheFilter() {
        MediaFixtures.setUp(RuntimeEnvironment.getApplication())
        startOnRed()
        applyFilter()
        val filtered = shown
        editor.onMenuItemClick(RoboMenuItem(ViewIds.menuSave))
        val page = { editor.supportFragmentManager.fragments.filterIsInstance<SaveResultFragment>().singleOrNull() }
        idleUntil { page()?.imageUri != null }
        val saved = editor.contentResolver.openInputStream(page()!!.imageUri!!)!!.use { BitmapFactory.decodeStream(it) }
        val pixel = saved.getPixel(saved.width / 2, saved.height / 2)
        assertNotEquals(Color.RED, pixel)
        assertEquals(filtered, pixel)
    }
}
