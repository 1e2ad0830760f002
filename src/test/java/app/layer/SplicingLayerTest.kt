/*
 * Checks tap selection and swap-partner selection in a splicing layer. The layer gets a listener
 * that records selections, two image URIs and a two-cell vertical strip, and it is added to a host
 * framed at the strip's own size. A synthetic single tap selects the cell under it; selectAt then
 * picks a different cell as the swap partner.
 */
package app.layer

import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import app.cutout.sticker.ImageItem
import app.editor.ShapeListener
import app.resources.EditorConfig
import editor.splicing.PathShape
import editor.splicing.SplicingLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SplicingLayerTest {
    /**
     * Builds a lone ACTION_UP event at (x, y), with the current uptime used as both down time and
     * event time and with meta state 0.
     */
    private fun tap(x: Float, y: Float): MotionEvent =
        SystemClock.uptimeMillis().let { MotionEvent.obtain(it, it, MotionEvent.ACTION_UP, x, y, 0) }

    @Test
    fun aTapSelectsTheImageUnderItAndAnotherImageCanBeSwappedIn() {
        val context = RuntimeEnvironment.getApplication()
        val host = EditorConfig(context)
        val layer = SplicingLayer(context, host)
        // Each selection is recorded with its canShow flag, so both the count and the flag can be
        // asserted.
        val selected = mutableListOf<Pair<ImageItem, Boolean>>()
        layer.setListener(object : ShapeListener {
            override fun onRelease() {}
            override fun onItemSelected(listEditItem: ImageItem, canShow: Boolean) { selected += listEditItem to canShow }
            override fun onTouch(event: MotionEvent) {}
            override fun onMove(dx: Float, dy: Float, listEditItems: List<ImageItem>) {}
        })
        layer.setImageUris(listOf(Uri.parse("file:///a.png"), Uri.parse("file:///b.png")))
        // a strip of two images, one above the other
        layer.setShape(SplicingLayout(3).apply {
            setWidth(100); setHeight(200)
            addPath(PathShape(1, "M0,0 L100,0 L100,100 L0,100 Z", 100, 200))
            addPath(PathShape(2, "M0,100 L100,100 L100,200 L0,200 Z", 100, 200))
        }, false)
        host.addLayer(layer)
        host.onFrameChanged(true, 100f, 200f, 1f, 0f, true)

        assertTrue(layer.onSingleTapUp(tap(50f, 50f)))
        assertEquals(1, selected.size)
        assertTrue(selected[0].second)
        assertTrue(layer.hasPendingItem())
        // the other image becomes the swap partner; the selected one does not
        assertTrue(layer.selectAt(50f, 150f))
        assertFalse(layer.selectAt(50f, 50f))
    }
}
