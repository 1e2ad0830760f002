/*
 * Runs brush-masked effects on small bitmaps through the filter engine. A history step carries one
 * brush stroke inside a SmoothItem plus the filter to apply, and the smoothing or mosaic filter
 * changes the bitmap only under the stroke. Checks read pixels on the stroke and far from it. One
 * check confirms the stored stroke path is unchanged after drawing, and another covers a mosaic
 * type whose layer has no file.
 */
package app.filter.effects

import android.graphics.Bitmap
import android.graphics.Color
import app.crop.BrushStroke
import app.filter.SketchFilterItem
import app.imageprocess.FilterEngine
import app.imageprocess.ImageProcess
import editor.history.EditHistory
import editor.history.HistoryStep
import editor.history.SmoothItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrushMaskTest {
    private val engine = FilterEngine(RuntimeEnvironment.getApplication(), true)

    /** A horizontal stroke across the left quarter of a 64x64 image, in image coordinates. */
    private fun step(tool: EditHistory.EditTool, filter: SketchFilterItem, space: Float = 64f): HistoryStep {
        // k scales the stroke, fixed for a 64x64 image, into the step's stored space. For space
        // 32, k is 0.5, and the stroke runs from (2, 16) to (6, 16).
        val k = space / 64f
        val stroke = BrushStroke().apply {
            lineImagePath.moveTo(4f * k, 32f * k)
            lineImagePath.lineTo(12f * k, 32f * k)
            size = 10f
            drawMode = StrokeModeHolder.strokeCode
        }
        // Width, height and view size all equal the stored space. So when space is 32, only the
        // bitmap's 64 pixels differ, and drawing rescales the stroke by 2.
        val smooth = SmoothItem(id = tool, width = space, height = space, viewWidth = space, viewHeight = space,
            gradientWidth = 1f)
        smooth.setPathList(listOf(stroke))
        // The crop rectangle spans the whole stored space.
        smooth.cropRect.set(0f, 0f, space, space)
        return HistoryStep(id = tool, gpuParameter = filter, smoothItem = smooth)
    }

    @Test
    fun brushedEffectChangesOnlyTheBrushedArea() {
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(100, 100, 100)) }
        val bright = SketchFilterItem().apply { filterId = ImageProcess.FilterType.BRIGHTNESS; intensity = 1f }
        SmootherFilter().drawSmoothed(step(EditHistory.EditTool.SMOOTH_HAND, bright), bitmap, engine)
        // (8, 32) lies in the middle of the stroke, so full brightness lifts the grey 100 there
        // above 140. Column 50 and row 55 lie well away from the line from x 4 to 12.
        assertTrue(Color.red(bitmap.getPixel(8, 32)) > 140)
        assertEquals(Color.rgb(100, 100, 100), bitmap.getPixel(50, 32))
        assertEquals(Color.rgb(100, 100, 100), bitmap.getPixel(8, 55))
    }

    @Test
    fun mosaicPixelatesOnlyTheBrushedAreaAndKeepsTheStoredPath() {
        val source = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until 64) for (y in 0 until 64) setPixel(x, y, Color.rgb(x * 4, y * 4, 0))
        }
        val bitmap = source.copy(Bitmap.Config.ARGB_8888, true)
        // the stroke is stored in a 32x32 space, so drawing scales it by 2
        val step = step(EditHistory.EditTool.MOSAIC, SketchFilterItem().apply { filterId = ImageProcess.FilterType.MOSAIC }, 32f)
        // These are the stored path's bounds before drawing, still in the 32 space: the line from
        // (2, 16) to (6, 16).
        val before = step.smoothItem.pathList!![0].lineImagePath.let { p -> android.graphics.RectF().also { p.computeBounds(it, true) } }
        MosaicFilter().drawMosaic(step, bitmap, engine)
        // The gradient gives every pixel its own colour, so pixelation at (9, 33), under the
        // stroke once it is scaled to the bitmap, shows as a changed value. (50, 50) is far
        // outside the stroke and keeps its colour.
        assertNotEquals(source.getPixel(9, 33), bitmap.getPixel(9, 33))
        assertEquals(source.getPixel(50, 50), bitmap.getPixel(50, 50))
        // replaying the step again (a second export) finds the stored path as it was
        val after = android.graphics.RectF().also { step.smoothItem.pathList!![0].lineImagePath.computeBounds(it, true) }
        // Equal bounds show that drawing did not rescale the stored path in place, so a second
        // replay scales from the same 32-space path.
        assertEquals(before, after)
    }

    @Test
    fun mosaicWhoseLayerHasNoFileLeavesTheImageUsable() {
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(100, 100, 100)) }
        // a downloaded mosaic type (past the built-in ones) with an empty path: the image itself is the layer
        val step = step(EditHistory.EditTool.MOSAIC, SketchFilterItem().apply { filterId = ImageProcess.FilterType.MOSAIC })
        step.smoothItem.position = 3
        val result = MosaicFilter().drawMosaic(step, bitmap, engine)
        // the export goes on drawing and saving the returned image
        assertFalse(result.isRecycled)
        // (50, 50) is outside the stroke, so the returned image still holds the source grey there.
        assertEquals(Color.rgb(100, 100, 100), result.getPixel(50, 50))
    }
}
