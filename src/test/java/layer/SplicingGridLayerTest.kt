/*
 * Lays out a SplicingGridLayer over a 1000×1000 SplicingLayout holding one text and taps inside
 * that text's box. It then checks that the tap reaches onTextClick with that same object and that
 * maxLength reads 12. It also checks that setText rewrites that text and marks it changed.
 */
package layer

import android.graphics.Matrix
import android.os.SystemClock
import android.view.MotionEvent
import editor.splicing.ImageTextItem
import editor.splicing.SplicingLayout
import editor.splicing.SplicingText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SplicingGridLayerTest {

    @Test
    fun tappedTemplateTextIsEditedThroughTheListener() {
        val text = SplicingText(1, 100f, 100f, 0f, 400f, 100f, 40, "#000000", null, "Title", 1,
            null, 12, "center", true, false, 400)
        val layout = SplicingLayout(7).apply { setWidth(1000); setHeight(1000); addText(text) }
        val layer = SplicingGridLayer(RuntimeEnvironment.getApplication(), null)
        layer.setLayout(layout)
        // Laid out at half the layout's width, so the text's box is (50, 50)-(250, 100).
        layer.onLayout(true, 0f, 0f, 500f, 500f, Matrix(), false)
        var clicked: SplicingText? = null
        layer.setCallback(object : SplicingGridLayer.TextListener {
            override fun onSelectionChanged() {}
            override fun onTagClick(item: ImageTextItem) {}
            override fun onTextClick(item: SplicingText) { clicked = item }
        })

        val now = SystemClock.uptimeMillis()
        // The 500-wide bounds scale the layout by 500 / 1000 = 0.5, and the tap at (150, 75) lies
        // inside the text's scaled box. Returning true means the layer took the tap.
        assertTrue(layer.onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150f, 75f, 0)))
        assertSame(text, clicked)
        assertEquals(12, layer.maxLength)

        // setText is called on the layer, yet it changes the tapped text, so the layer keeps the
        // text the tap selected.
        layer.setText("New title")
        assertEquals("New title", text.content)
        assertTrue(text.isChanged)
    }
}
