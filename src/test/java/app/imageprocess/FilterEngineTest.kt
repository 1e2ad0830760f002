/*
 * Checks the filter engine's colour adjustments on tiny solid or two-pixel bitmaps and compares
 * single pixels with values worked out by hand. A history step's process list is folded through
 * engine.apply, with each filter taking the previous output. It also covers undo and redo of
 * history steps, a red curve built through the curve editor's spline tables, grain noise, the
 * skin-whiten id lookup, and the art preset lookup tables.
 */
package app.imageprocess

import android.graphics.Bitmap
import android.graphics.Color
import org.robolectric.RuntimeEnvironment
import app.filter.SketchFilterItem
import com.fenvaro.media.matrix.proc.base.CurveEditor
import editor.history.EditHistory
import editor.history.HistoryStep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterEngineTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun grey(v: Int): Bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.rgb(v, v, v))
    }

    private fun item(type: ImageProcess.FilterType, intensity: Float) =
        SketchFilterItem().apply { filterId = type; this.intensity = intensity }

    /**
     * The fold runs filters in list order, so a step listing brightness then contrast applies
     * contrast to the brightened image.
     */
    private fun render(engine: FilterEngine, source: Bitmap, step: HistoryStep): Bitmap =
        step.processList.fold(source) { b, f -> engine.apply(f, b) }

    @Test
    fun adjustmentsChangePixelsAndHistoryRestoresEachStep() {
        val engine = FilterEngine(context, false)
        val history = EditHistory()
        history.setSourceBitmap(grey(160))
        val bright = HistoryStep(id = EditHistory.EditTool.TUNE,
            processList = listOf(item(ImageProcess.FilterType.BRIGHTNESS, 0.5f)))
        val contrast = HistoryStep(id = EditHistory.EditTool.TUNE,
            processList = bright.processList + item(ImageProcess.FilterType.CONTRAST, 1f))
        history.addStep(bright)
        history.addStep(contrast)

        // brightness 0.5 sends 0.1: 160 + 25.5; contrast 1 doubles the distance from 127.5
        assertEquals(245f, Color.red(render(engine, history.bitmap!!, history.currentStep).getPixel(1, 1)).toFloat(), 2f)
        history.undo()
        // After undo, only brightness applies: 160 + 25.5 = 185.5, checked as 186.
        assertEquals(186f, Color.red(render(engine, history.bitmap!!, history.currentStep).getPixel(1, 1)).toFloat(), 1f)
        history.redo()
        // Redo restores the contrast step and the same value near 245.
        assertEquals(245f, Color.red(render(engine, history.bitmap!!, history.currentStep).getPixel(1, 1)).toFloat(), 2f)
        engine.release()
    }

    @Test
    fun curvesMapTheRedChannelThroughTheSplineTable() {
        var tables: Triple<IntArray?, IntArray?, IntArray?>? = null
        // The listener only captures the tables that updateTables reports; the drawing and change
        // callbacks are not needed here.
        val editor = CurveEditor(CurveEditor.Spline.Builder().build(), object : CurveEditor.CurveListener {
            override fun onDrawPoint(canvas: android.graphics.Canvas, x: Float, y: Float) {}
            override fun onChanged() {}
            override fun onTablesChanged(red: IntArray?, green: IntArray?, blue: IntArray?) {
                tables = Triple(red, green, blue)
            }
        })
        // y is stored inverted: the middle of the red curve is lifted to 0.75
        editor.getSplines()[CurveEditor.CurveChannel.RED.ordinal].addPoint(0.5f, 0.25f)
        // updateTables is what pushes the per-channel tables to the listener; without this call,
        // tables stays null and the next lines fail.
        editor.updateTables()
        val curves = item(ImageProcess.FilterType.CURVES, 1f)
        // Only the red table is set, so green passes through and stays at 128.
        curves.curvesItem.r = tables!!.first
        val out = FilterEngine(context, false).apply(curves, grey(128))
        val px = out.getPixel(0, 0)
        assertEquals(tables!!.first!![128], Color.red(px))
        // Grey 128 is mapped through the red table's entry 128. With the curve's middle lifted to
        // 0.75, that entry is near 0.75 × 255 ≈ 191, hence the range 185 to 195.
        assertTrue(Color.red(px) in 185..195)
        assertEquals(128, Color.green(px))
    }

    @Test
    fun grainAddsNoiseAndSkinWhitenIdIsKnown() {
        val out = FilterEngine(context, false).apply(item(ImageProcess.FilterType.GRAIN, 0.8f), grey(128))
        // Collects the red value of all 16 pixels; noise must move at least one of them away from
        // 128.
        val values = (0 until 4).flatMap { x -> (0 until 4).map { y -> Color.red(out.getPixel(x, y)) } }.toSet()
        assertNotEquals(setOf(128), values)
        assertEquals(ImageProcess.FilterType.SKIN_WHITEN, ImageProcess.fromId(246))
    }

    /**
     * Each film and black-and-white lookup table maps a photo's own colours: two colours stay two,
     * dark stays darker than light, and no two tables give the same picture.
     */
    @Test
    fun eachLookupTableMapsThePhotosOwnColours() {
        val engine = FilterEngine(context, false)
        val photo = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888).apply {
            setPixel(0, 0, Color.rgb(40, 60, 90))
            setPixel(1, 0, Color.rgb(220, 200, 170))
        }
        // Flattens the preset table's lut ids and drops the zero entries, leaving five tables to
        // check.
        val luts = presets.ArtPresets.TABLE.lutIds.flatMap { it.toList() }.filter { it != 0 }
        assertEquals(5, luts.size)
        val pictures = luts.map { lut ->
            val out = engine.apply(item(ImageProcess.FilterType.LUT, 1f).apply { this.lut = lut }, photo)
            val (dark, light) = out.getPixel(0, 0) to out.getPixel(1, 0)
            // Dark green plus a margin of 60 must still be below light green, so each table keeps
            // the photo's order with room to spare. The lut id labels any failure.
            assertTrue("$lut", Color.green(dark) + 60 < Color.green(light))
            dark to light
        }
        // As many distinct pixel pairs as tables means no two tables give the same picture.
        assertEquals(luts.size, pictures.toSet().size)
        // No table may return the photo's own two colours unchanged.
        assertTrue(pictures.none { it == (photo.getPixel(0, 0) to photo.getPixel(1, 0)) })
        engine.release()
    }
}
