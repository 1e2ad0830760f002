/*
 * Puts the brush settings panel in a host activity that implements BrushHost and records what the
 * panel sends it. Moving the slider and tapping a colour must reach the host's setBrushSize and
 * setBrushColor and switch eraser mode off. Setting the size from code must move the slider
 * without calling the host again.
 */
package com.fenvaro.lib.photos.editor.view

import android.graphics.Color
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import app.cutout.sticker.TextElement
import app.editor.BrushHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Keeps only size, colour and eraser mode. The starting values -1, 0 and true differ from the
 * values the test expects afterwards, so each assertion shows that a call arrived.
 */
class BrushHostActivity : FragmentActivity(), BrushHost {
    var size = -1f
    var color = 0
    var eraser = true
    /**
     * Counts setBrushSize calls so the test can tell that a size set from code is not sent back.
     */
    var sizeCalls = 0
    override fun clearBrush() {}
    override fun addBrushStroke(path: TextElement?) {}
    override fun setBrushSize(size: Float) { this.size = size; sizeCalls++ }
    override fun setBrushColor(color: Int) { this.color = color }
    override fun setEraserMode(eraser: Boolean) { this.eraser = eraser }
    override fun removeBrushStroke(path: TextElement?) {}
    override fun updateBrushStroke(path: TextElement?) {}
    override fun redoBrush() {}
    override fun undoBrush() {}
}

@RunWith(RobolectricTestRunner::class)
class BrushSettingsFragmentTest {
    /** Slider and colour go to the editor's brush; the brush's own size shown back is not echoed. */
    @Test
    fun handsSizeAndColourToTheBrushHost() {
        val host = Robolectric.buildActivity(BrushHostActivity::class.java).setup().get()
        val panel = BrushSettingsFragment.newInstance(true)
        // commitNow attaches the panel at once, so requireView works on the next lines.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, panel).commitNow()
        ShadowLooper.idleMainLooper()
        val root = panel.requireView() as LinearLayout

        (root.getChildAt(0) as SeekBar).progress = 42
        (root.getChildAt(1) as LinearLayout).getChildAt(2).performClick()

        // The slider's 42 arrives as a float, and the third swatch in the second child row is red.
        assertEquals(42f, host.size)
        assertEquals(Color.RED, host.color)
        assertFalse(host.eraser)
        val calls = host.sizeCalls
        // Sets the size as the brush would report it; the slider moves to 7, but sizeCalls must
        // stay where it was.
        panel.setBrushSize(7)
        assertEquals(7, (root.getChildAt(0) as SeekBar).progress)
        assertEquals(calls, host.sizeCalls)
    }
}
