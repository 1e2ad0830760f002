/*
 * Opens the cut-out dialog on a 40 by 30 red bitmap and drives its two ways to an answer. In erase
 * mode, a drag along the picture's middle row is converted into view coordinates and sent as touch
 * events. In shape mode, the first base shape is applied. The OK button then calls the listener,
 * whose callbacks check that the reported file exists and append the callback kind, bitmap and
 * parameters to results; each test expects exactly one entry.
 */
package com.fenvaro.lib.photos.editor.view

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.fenvaro.cutout.model.CutoutParameter
import com.fenvaro.camera5.R
import com.fenvaro.lib.photos.editor.EditorLaunch
import com.fenvaro.lib.photos.editor.widget.EditorCutoutView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CutoutFragmentTest {
    /**
     * Only the listener set in open fills this. JUnit makes a new instance for each test, so it
     * starts empty.
     */
    private val results = mutableListOf<Triple<String, Bitmap?, CutoutParameter?>>()

    private fun open(): CutoutFragment {
        val host = PanelHost.start()
        val fragment = CutoutFragment()
        fragment.setSourceBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }, false)
        fragment.arguments = Bundle().apply { putInt("SaveType", 3) }
        fragment.show(host.supportFragmentManager, "CutoutFragment")
        fragment.setListener(object : CutoutFragment.CutoutListener {
            override fun onCutoutSaved(bitmap: Bitmap?, path: String?, params: CutoutParameter?) {
                // Each callback fails the test at once if the reported path is not an existing
                // file.
                assertTrue(File(path!!).isFile)
                results.add(Triple("saved", bitmap, params))
            }

            override fun onCutoutExported(bitmap: Bitmap?, path: String?, params: CutoutParameter?) {
                assertTrue(File(path!!).isFile)
                results.add(Triple("exported", bitmap, params))
            }

            override fun onCutoutClosed() {}
        })
        ShadowLooper.idleMainLooper()
        // The shapes load off the main thread; the bar hides once the picture is in place.
        val bar = fragment.requireView().findViewById<View>(R.id.editor_cutout_bar)
        // Polls up to 200 times with a 10 ms sleep while the bar is visible, about two seconds at
        // most; it does not fail if the bar stays up.
        var tries = 0
        while (bar.visibility == View.VISIBLE && tries++ < 200) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The OK button lets one tap through per 500 ms; the clock restarts with each test, the
        // throttle's last tap does not.
        EditorLaunch.clearTapThrottle()
        return fragment
    }

    /**
     * Clicks the view with the given id, then runs what the click posted to the main looper.
     */
    private fun tap(fragment: CutoutFragment, id: Int) {
        fragment.requireView().findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun erasedStrokeIsSavedAndHandedToTheHost() {
        val fragment = open()
        tap(fragment, R.id.editor_cutout_eraser)
        val canvas = fragment.requireView().findViewById<EditorCutoutView>(R.id.editor_cutout_view)
        // Across the picture along its pixel row 15, in the view's own coordinates.
        val scale = if (canvas.width == 0) 1f else minOf(canvas.width / 40f, canvas.height / 30f)
        // scale fits the 40 by 30 picture inside the view, centred, and a view not yet laid out
        // falls back to scale 1 with no offset. For a 400 by 400 view: scale = min(10, 13.33) =
        // 10, left = 0, and y = (400 - 300) / 2 + 15.5 × 10 = 205, the middle of pixel row 15.
        val left = (canvas.width - 40 * scale).coerceAtLeast(0f) / 2
        val y = (canvas.height - 30 * scale).coerceAtLeast(0f) / 2 + 15.5f * scale
        val time = SystemClock.uptimeMillis()
        // Down at the picture's left edge, a move to its middle, and up at its right edge, all
        // with one timestamp.
        listOf(MotionEvent.ACTION_DOWN to left, MotionEvent.ACTION_MOVE to left + 20 * scale, MotionEvent.ACTION_UP to left + 40 * scale)
            .forEach { (action, x) -> canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0)) }

        // open cleared the throttle, so this first tap on OK goes through.
        tap(fragment, R.id.editor_cutout_ok)

        val (kind, bitmap, params) = results.single()
        assertEquals("saved", kind)
        // Column 20 of the stroked row is now mostly transparent, while row 2, away from the
        // stroke, stays red.
        assertTrue(Color.alpha(bitmap!!.getPixel(20, 15)) < 128)
        assertEquals(Color.RED, bitmap.getPixel(20, 2))
        // pathList holds one path, so the single drag was kept as one stroke.
        assertEquals(1, params!!.operateMode)
        assertEquals(1, params.pathList.size)
    }

    @Test
    fun shapeModeExportsThePictureInsideTheShape() {
        val fragment = open()
        tap(fragment, R.id.editor_cutout_shape)
        tap(fragment, R.id.editor_cutout_ok)

        val (kind, bitmap, params) = results.single()
        assertEquals("exported", kind)
        // Shape mode answers through the export callback rather than the save callback, with
        // isShapeCutout set.
        assertTrue(params!!.isShapeCutout)
        // The first base shape (a triangle) leaves the corners out and keeps the centre.
        assertEquals(0, Color.alpha(bitmap!!.getPixel(0, 0)))
        assertEquals(Color.RED, bitmap.getPixel(20, 20))
    }
}
