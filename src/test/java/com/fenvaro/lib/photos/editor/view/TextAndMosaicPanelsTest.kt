/*
 * Drives three editor panels inside a PanelHost and checks what each hands to its recording host.
 * For the text editor that is the font, the alignment and the whole style. For the mosaic panel it
 * is the layer, the scale, and the lock, items and refresh calls on confirm. For the
 * free-background panel it is the colour ranges and the effect restored on cancel. Each test
 * registers a recorder for the host interface its panel asks for, then reads back PanelHost.calls
 * and received. setUp clears that shared static state before starting a new host activity.
 */
package com.fenvaro.lib.photos.editor.view

import android.graphics.Color
import android.os.Bundle
import android.text.Layout
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.crop.BrushStroke
import app.editor.EditorControl
import app.editor.EffectHost
import app.editor.TextHost
import app.resources.ViewIds
import editor.FreeSettings
import editor.MediaSource
import editor.TextStyle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import res.R

@RunWith(RobolectricTestRunner::class)
class TextAndMosaicPanelsTest {
    /**
     * A new host activity is started for each test.
     */
    private lateinit var host: PanelHost

    @Before
    fun setUp() {
        PanelHost.hosts.clear()
        PanelHost.calls.clear()
        PanelHost.received.clear()
        host = PanelHost.start()
    }

    /** Lets background loads finish and their results reach the main thread. */
    private fun waitFor(list: RecyclerView, count: Int) {
        // Up to 100 rounds: each round sleeps 20 ms and idles the main looper only while the
        // adapter holds fewer than count items, giving about two seconds in all. Running out of
        // rounds does not fail here; the caller's later assertion does. relayout then creates the
        // view holders that findViewHolderForAdapterPosition needs.
        repeat(100) { if (list.adapter!!.itemCount < count) { Thread.sleep(20); ShadowLooper.idleMainLooper() } }
        host.relayout()
    }

    /**
     * Takes the last recorded call whose text starts with the prefix and returns its first
     * argument, so a later call to the same method wins. If nothing matches, indexOfLast gives -1
     * and the lookup throws.
     */
    private fun <T> argOf(call: String): T {
        @Suppress("UNCHECKED_CAST")
        return PanelHost.received[PanelHost.calls.indexOfLast { it.startsWith(call) }][0] as T
    }

    @Test
    fun textEditorHandsTheChosenFontAndTheWholeStyleToItsHost() {
        PanelHost.hosts[TextHost::class.java] = PanelHost.recorder(TextHost::class.java)
        val panel = host.show(TextEditorFragment()) as TextEditorFragment
        val view = panel.requireView()
        // The style is restored before the clicks, so the saved style shows which restored values
        // (red fill, spacing 15) survive and which the clicks replace.
        panel.restoreStyle(TextStyle().apply {
            fillColor = Color.RED
            alignment = Layout.Alignment.ALIGN_CENTER
            lineStyle = 1
            letterSpacing = 15f
        })

        // The font list is "default" followed by the fonts of editor_font/font.json.
        val fonts = view.findViewById<RecyclerView>(ViewIds.fontList)
        waitFor(fonts, 2)
        assertEquals(2, fonts.adapter!!.itemCount)
        // Position 1 is the first real font after "default".
        fonts.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        view.findViewById<View>(ViewIds.alignRightButton).performClick()
        view.findViewById<View>(ViewIds.curvedStyleButton).performClick()
        view.findViewById<View>(ViewIds.saveButton).performClick()

        // The prefix "setText(" includes the parenthesis so it cannot match setTextAlignment or
        // setTextStyle.
        assertEquals("editor_font/DejaVuSerif.ttf", argOf<String>("setText("))
        // The right-align button is expected to map to ALIGN_OPPOSITE.
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, argOf<Layout.Alignment>("setTextAlignment"))
        val style = argOf<TextStyle>("setTextStyle")
        assertEquals("editor_font/DejaVuSerif.ttf", style.fontName)
        assertEquals(Color.RED, style.fillColor)
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, style.alignment)
        // The curved-style click changed lineStyle from the restored 1 to 2.
        assertEquals(2, style.lineStyle)
        assertEquals(15f, style.letterSpacing, 0f)
    }

    @Test
    fun mosaicPanelHandsTheChosenMosaicTheBrushSizeAndTheStrokesToItsHost() {
        // getItems answers a list with one BrushStroke, so confirming has a drawn stroke to turn
        // into a step. Other methods answer PanelHost's defaults.
        PanelHost.hosts[EditorControl::class.java] =
            PanelHost.recorder(EditorControl::class.java, mapOf("getItems" to listOf(BrushStroke())))
        val panel = CategoryMosaicFragment().apply {
            // The view is twice the image on both axes: 400 over 200 and 200 over 100.
            arguments = Bundle().apply {
                putInt("key_image_width", 200)
                putInt("key_image_height", 100)
                putFloat("key_view_width", 400f)
                putFloat("key_view_height", 200f)
            }
        }
        val view = host.show(panel).requireView()
        val mosaics = view.findViewById<RecyclerView>(R.id.editor_mosaic_recycler)
        // The three built-in mosaics first, then any downloaded ones.
        waitFor(mosaics, 3)
        assertTrue(mosaics.adapter!!.itemCount >= 3)

        mosaics.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Tapping row 2, the third built-in mosaic, should hand over a MediaSource at position 2.
        assertEquals(2, argOf<MediaSource>("setLayer").position)

        val sizeBar = view.findViewById<SeekBar>(R.id.editor_mosaic_degree_seekbar)
        sizeBar.progress = 40
        // Setting progress in code does not end a drag, so the test calls the panel's
        // stop-tracking callback through the shadow. Progress 40 should reach setScale as 40f.
        shadowOf(sizeBar).onSeekBarChangeListener.onStopTrackingTouch(sizeBar)
        assertEquals(40f, argOf<Float>("setScale"), 0f)

        // Clearing the list leaves only the calls made by the OK click. received is left as it is.
        PanelHost.calls.clear()
        view.findViewById<View>(R.id.editor_mosaic_ok).performClick()
        // The drawn strokes become a mosaic step: the controller stays locked and is refreshed.
        assertEquals(listOf("setLocked(true)", "getItems", "refresh()"),
            PanelHost.calls.filter { it.startsWith("setLocked") || it.startsWith("getItems") || it.startsWith("refresh") }
                .map { if (it.startsWith("getItems")) "getItems" else it })
    }

    @Test
    fun freeBackgroundPanelHandsTheChosenColourToItsHostAndRestoresTheStartOnCancel() {
        // The background panel reaches its host through the getter returning EffectHost.
        PanelHost.hosts[EffectHost::class.java] = PanelHost.recorder(EffectHost::class.java)
        val view = host.show(MultipleFreeBackgroundFragment()).requireView()
        view.findViewById<View>(ViewIds.editor_free_color).performClick()
        // Opening the colour section adds the colour list, which needs a new layout pass before it
        // has view holders.
        host.relayout()
        val colors = view.findViewById<RecyclerView>(ViewIds.editor_free_color_recycler)
        colors.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        view.findViewById<View>(ViewIds.editor_freeCancel).performClick()

        // Only method names are compared: two range updates, then the effect, then redoEffect, in
        // that order.
        assertEquals(listOf("setEffectRange", "setEffectRange", "setEffect", "redoEffect"),
            PanelHost.calls.map { it.substringBefore('(') })
        // This is the second argument of the second setEffectRange call, the tapped colour slot 3.
        assertEquals(3, PanelHost.received[1][1])
        // Cancel hands back the background the panel started with: colour slot 1.
        assertEquals(1, argOf<FreeSettings>("setEffect").colorPosition)
    }
}
