/*
 * Hosts an interactive tone-curve editor for the combined RGB curve and each colour channel.
 * Drawing, touch handling and lookup-table building are handed to a CurveEditor, and the tables it
 * produces are written as a CURVES filter into a shared filter list. setCurves or restoreCurves
 * must run first, because they set the lateinit options and create the processor; setController
 * must run before processCurves or applyCurves do anything. When the processor's tables change,
 * onTablesChanged tells the external listener and then processCurves, which asks the controller to
 * show the result. applyCurves turns the current splines into a history step, and setBitmap fills
 * per-channel histograms off the main thread.
 */
package com.fenvaro.lib.photos.editor.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat
import app.editor.EditorCallback
import app.editor.EditorComponent
import app.filter.CurvesItem
import app.filter.SketchFilterItem
import app.imageprocess.ImageProcess
import app.resources.DimenRes
import app.resources.DrawableIds
import com.fenvaro.media.matrix.proc.base.CurveEditor
import editor.ProcessFlags
import editor.history.CurvesHistoryItem
import editor.history.EditHistory
import editor.history.HistoryStep
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditorCurvesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), EditorComponent {
    private val tag = "EditorCurvesView"
    /**
     * Pixel size of the square handle drawable; half of it is used both as the edge inset and to
     * centre each handle on its point.
     */
    private val handleSize: Int
    private val handleDrawable: Drawable?
    private val redHistogram = IntArray(256)
    private val greenHistogram = IntArray(256)
    private val blueHistogram = IntArray(256)
    private val path = Path()

    /**
     * The CURVES filter item that processCurves rewrites; setCurves and restoreCurves replace it.
     */
    private var curveParameter: SketchFilterItem? = SketchFilterItem()
    /**
     * Snapshot from history; applyCurves compares its spline with the live splines to decide
     * whether a new step is needed.
     */
    private var historyItem = CurvesHistoryItem()
    /**
     * Filter list shared with the caller; updateCurve changes it in place or appends to it.
     */
    private var curves: ArrayList<SketchFilterItem>? = null
    /**
     * Read by processCurves, so calling that before setCurves or restoreCurves throws.
     */
    private lateinit var options: CurveEditor.Spline

    /**
     * While a histogram is being computed, further setBitmap calls are dropped, not queued.
     */
    private var loadingBitmap = false
    /**
     * Channel reapplied to the processor on every layout; curvesType below is a separate int
     * passed to listeners and history.
     */
    private var curveType = CurveEditor.CurveChannel.RGB
    private var curveProcessor: CurveEditor? = null
    private var curveUpdateListener: OnCurveUpdateListener? = null
    private var controller: EditorCallback? = null
    private var curvesType = 0

    init {
        handleDrawable = ContextCompat.getDrawable(context, DrawableIds.curvesHandle)
        handleSize = resources.getDimension(DimenRes.curvesHandleSize).toInt()
        // Use a software layer on API 23 and below
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }
    }

    /**
     * Returns 768 counts: red in 0..255, green in 256..511, blue in 512..767. For example, pixel
     * 0xFF102030 increments result[16], result[288] and result[560]. A null or recycled bitmap
     * yields all zeros, and the shown paths never return null.
     */
    private fun computeHistogram(bmp: Bitmap?): IntArray? {
        val result = IntArray(256 * 3)
        if (bmp == null || bmp.isRecycled) {
            return result
        }
        try {
            val width = bmp.width
            val height = bmp.height
            // Allocates one int per pixel; if this fails, the catch returns the still all-zero
            // result.
            val pixels = IntArray(width * height)
            bmp.getPixels(pixels, 0, width, 0, 0, width, height)
            for (i in 0 until width) {
                for (j in 0 until height) {
                    val index = i + j * width
                    val red = Color.red(pixels[index])
                    val green = Color.green(pixels[index])
                    val blue = Color.blue(pixels[index])
                    result[red]++
                    result[256 + green]++
                    result[512 + blue]++
                }
            }
        } catch (e: OutOfMemoryError) {
            // Fall back to the histogram collected so far
        }
        return result
    }

    /**
     * Splits the 768-entry array from computeHistogram into the three channel arrays and redraws;
     * null input is ignored.
     */
    private fun setHistoryData(data: IntArray?) {
        if (data != null) {
            System.arraycopy(data, 0, redHistogram, 0, 256)
            System.arraycopy(data, 256, greenHistogram, 0, 256)
            System.arraycopy(data, 512, blueHistogram, 0, 256)
            invalidate()
        }
    }

    /**
     * Records a step only when the live splines differ from those in historyItem; curves and
     * curveParameter must be set, or the !! calls throw.
     */
    fun applyCurves() {
        if (controller == null) return
        val spline = historyItem.spline
        if (spline != curveProcessor!!.getSplines()) {
            val step = HistoryStep()
            step.gpuParameter = curveParameter
            step.processList = curves!!
            step.id = EditHistory.EditTool.CURVES
            val curvesItem = CurvesHistoryItem()
            // The history item keeps splines, channel and curvesType so restoreCurves can rebuild
            // this exact editor state.
            curvesItem.curvesItem = curveParameter!!.curvesItem
            curvesItem.spline = curveProcessor!!.getSplines()
            curvesItem.curvesType = curvesType
            curvesItem.curveType = curveProcessor!!.channel
            step.curvesHistoryItem = curvesItem
            controller!!.setEditMode(step)
        }
    }

    fun refreshCurves() {
        if (curveProcessor == null) return
        // Maps RGB to 0, RED to 1, GREEN to 2 and BLUE to 3; any other channel passes -1 through
        // to resetChannel.
        val channelId: Int = when (curveProcessor!!.channel) {
            CurveEditor.CurveChannel.RGB -> {
                0
            }
            CurveEditor.CurveChannel.RED -> {
                1
            }
            CurveEditor.CurveChannel.GREEN -> {
                2
            }
            CurveEditor.CurveChannel.BLUE -> {
                3
            }
            else -> {
                -1
            }
        }
        curveProcessor!!.resetChannel(channelId)
        // Stays true only when every spline is identity. In that case the tables are cleared
        // through processCurves with nulls; otherwise updateTables rebuilds them.
        var flag = true
        for (spline in curveProcessor!!.getSplines()) {
            if (!spline.isIdentity) {
                flag = false
            }
        }
        if (!flag) {
            curveProcessor!!.updateTables()
        } else {
            processCurves(null, null, null)
        }
        invalidate()
    }

    /**
     * Null tables stand for flat curves. Without a controller or item provider nothing happens.
     */
    fun processCurves(red: IntArray?, green: IntArray?, blue: IntArray?) {
        if (controller == null) return
        val itemProvider = controller!!.itemProvider ?: return
        val curvesItem = CurvesItem(
            red,
            green,
            blue,
            options.curveRgbColor,
            options.curveRedColor,
            options.curveGreenColor,
            options.curveBlueColor
        )
        curveParameter!!.filterId = ImageProcess.FilterType.CURVES
        curveParameter!!.curvesItem = curvesItem
        updateCurve(ImageProcess.FilterType.CURVES, curveParameter!!)
        // If the filter list derived from curves is empty, the controller shows templates instead.
        val filterItems = itemProvider.filterItems(
            curves, ProcessFlags(false, false, false)
        )
        if (filterItems.size > 0) {
            controller!!.showFilters(filterItems)
        } else {
            controller!!.showTemplates(itemProvider.templates, true)
        }
    }

    /**
     * Unlike refreshCurves, this resets every channel, not just the active one.
     */
    fun resetCurves() {
        if (curveProcessor == null) return
        curveProcessor!!.resetSplines()
        processCurves(null, null, null)
    }

    /**
     * Order matters: options must be built before initProcessor, and the history channel and
     * splines are applied only after the new processor exists.
     */
    fun restoreCurves(
        curveColor: Int,
        redColor: Int,
        greenColor: Int,
        blueColor: Int,
        curves: ArrayList<SketchFilterItem>?,
        curvesHistoryItem: CurvesHistoryItem
    ) {
        this.curves = curves
        curveParameter = curvesHistoryItem.gpuParameter
        historyItem = curvesHistoryItem
        options = CurveEditor.Spline.Builder()
            .setCurveRgbColor(curveColor)
            .setCurveRedColor(redColor)
            .setCurveBlueColor(blueColor)
            .setCurveGreenColor(greenColor).build()
        initProcessor()
        // Also stored so the next onLayout reapplies the same channel.
        curveType = curvesHistoryItem.curveType
        if (curveProcessor != null) {
            curveProcessor!!.channel = curvesHistoryItem.curveType
            curveProcessor!!.setSplines(curvesHistoryItem.spline)
        }
        curvesType = curvesHistoryItem.curvesType
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (curveProcessor != null) {
            curveProcessor!!.draw(canvas)
        }
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        if (curveProcessor != null) {
            // The handle radius is passed as an inset so handles at the edges stay inside the
            // view. Every layout pass reapplies the current channel.
            curveProcessor!!.setSize(right - left, bottom - top, handleSize / 2)
            curveProcessor!!.channel = curveType
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Before a processor exists, or for a null event, the View's default handling is used.
        return if (event == null || curveProcessor == null) super.onTouchEvent(event) else curveProcessor!!.onTouchEvent(
            event
        )
    }

    /**
     * Starts a fresh session with default spline options and a new processor; the controller is
     * set separately.
     */
    fun setCurves(
        curves: ArrayList<SketchFilterItem>?,
        parameter: SketchFilterItem
    ) {
        this.curves = curves
        curveParameter = parameter
        options = CurveEditor.Spline.Builder().build()
        initProcessor()
    }

    /**
     * When hasFilterType reports the id in curves, the first item with that filterId takes the
     * parameter's filterId and curvesItem; if none matches, it returns silently. Otherwise the
     * parameter itself is appended, so later calls find it. curves must be non-null.
     */
    fun updateCurve(
        id: ImageProcess.FilterType,
        parameter: SketchFilterItem
    ) {
        if (device.navigation.BitmapLoader.hasFilterType(
                id,
                curves
            )
        ) {
            val colorItem = curves!!.firstOrNull { colorsItem: SketchFilterItem -> colorsItem.filterId == id }
                ?: return
            colorItem.filterId = parameter.filterId
            colorItem.curvesItem = parameter.curvesItem
        } else {
            curves!!.add(parameter)
        }
    }

    /**
     * With no processor, this only redraws.
     */
    fun setCurvesEnabled(enabled: Boolean) {
        if (curveProcessor != null) {
            curveProcessor!!.isSuspended = !enabled
        }
        invalidate()
    }

    fun setBitmap(bitmap: Bitmap) {
        if (loadingBitmap) {
            return
        }
        loadingBitmap = true
        // The histogram is computed on the IO dispatcher, and the flag is cleared and the data
        // applied on the main thread.
        ViewScope().launch {
            val data = computeHistogram(bitmap)
            withContext(Dispatchers.Main) {
                loadingBitmap = false
                if (data != null) {
                    setHistoryData(data)
                }
            }
        }
    }

    fun setCurveType(type: CurveEditor.CurveChannel) {
        // Before a processor exists the call is ignored, and curveType stays unchanged.
        if (curveProcessor == null) return
        curveType = type
        curveProcessor!!.channel = type
        invalidate()
    }

    /**
     * Each call replaces the processor and its listener and drops the previous splines, so callers
     * reapply splines afterwards.
     */
    private fun initProcessor() {
        curveProcessor =
            CurveEditor(options, object : CurveEditor.CurveListener {
                override fun onDrawPoint(canvas: Canvas, cx: Float, cy: Float) {
                    // Centres the handle on the point: cx 100 with handleSize 40 gives bounds from
                    // 80 to 120.
                    val x = cx.toInt() - handleSize / 2
                    val y = cy.toInt() - handleSize / 2
                    handleDrawable!!.setBounds(x, y, x + handleSize, y + handleSize)
                    handleDrawable.draw(canvas)
                }

                override fun onChanged() {
                    invalidate()
                }

                override fun onTablesChanged(
                    red: IntArray?,
                    green: IntArray?,
                    blue: IntArray?
                ) {
                    // The external listener is told first, with curvesType, before processCurves
                    // updates the filter list.
                    if (curveUpdateListener != null) {
                        curveUpdateListener!!.onCurveUpdate(red, green, blue, curvesType)
                    }
                    processCurves(red, green, blue)
                }
            })
    }

    fun getCurvesType(): Int {
        return curvesType
    }

    fun setCurvesVisible(visible: Boolean) {
        // INVISIBLE keeps the layout space, so the size given to the processor does not change.
        this.visibility = if (visible) VISIBLE else INVISIBLE
    }

    fun setController(controller: EditorCallback) {
        this.controller = controller
    }

    // The curves type is taken from the argument
    fun setCurvesType(type: Int) {
        curvesType = type
    }

    fun setOnCurveUpdateListener(l: OnCurveUpdateListener) {
        curveUpdateListener = l
    }

    companion object

    interface OnCurveUpdateListener {
        fun onCurveUpdate(
            redData: IntArray?,
            greenData: IntArray?,
            blueData: IntArray?,
            curvesType: Int
        )
    }
}
