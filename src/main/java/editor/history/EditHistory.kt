/*
 * Keeps an undo/redo history of edit steps over a copy of the source bitmap. allSteps holds every
 * recorded step, and historyList holds its first currentPosition entries, which are the applied
 * ones. undo and redo move currentPosition and rebuild historyList from allSteps, while addStep
 * rebuilds allSteps from historyList. Lookups walk backwards from currentPosition, and several
 * stop at a CUTOUT or ORIGIN step, which acts as the base that later steps build on. release
 * clears the steps and recycles the held bitmap.
 */
package editor.history

import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.util.JsonWriter
import android.util.Log
import app.crop.CropParameter
import app.filter.SketchFilterItem
import common.util.ConfigModel
import json.JsonSerializable

class EditHistory : JsonSerializable<ConfigModel<*>> {
    companion object {
        private val editTools = arrayOf(
            EditTool.TUNE,
            EditTool.FILTERS,
            EditTool.CROP,
            EditTool.STICKER,
            EditTool.TUNE,
            EditTool.DRAW,
            EditTool.TEXT,
            EditTool.CUTOUT,
            EditTool.BEAUTY,
            EditTool.DOUBLE_EXPOSURE,
            EditTool.BLUR,
            EditTool.VIGNETTE,
            EditTool.CURVES,
            EditTool.WB
        )
    }

    private val tag = "HistorySteps"
    private val historyList: ArrayList<HistoryStep> = ArrayList()
    /**
     * Includes undone steps, which stay here so that redo can bring them back.
     */
    private val allSteps: ArrayList<HistoryStep> = ArrayList()

    private var sourceBitmap: Bitmap? = null
    /**
     * Counts the applied steps and stays within 0..allSteps.size; 0 means nothing is applied.
     */
    var currentPosition: Int = 0
        private set
    private val bounds = RectF()
    lateinit var sourceUri: Uri
    var previewSize = 1080
    var parameter = CropParameter()
    var processList: List<SketchFilterItem> = ArrayList()

    /**
     * Clamps at 0. With three steps at position 3, undo gives 2, and historyList then holds steps
     * 0 and 1.
     */
    fun undo() {
        currentPosition--
        if (currentPosition < 0) {
            currentPosition = 0
        }
        historyList.clear()
        for (i in 0 until currentPosition) {
            historyList.add(allSteps[i])
        }
    }

    /**
     * Clamps at allSteps.size, so redo at the end only rebuilds the same list.
     */
    fun redo() {
        currentPosition++
        if (currentPosition >= allSteps.size) {
            currentPosition = allSteps.size
        }
        historyList.clear()
        for (i in 0 until currentPosition) {
            historyList.add(allSteps[i])
        }
    }

    fun release() {
        historyList.clear()
        allSteps.clear()
        currentPosition = 0
        if (sourceBitmap != null && !sourceBitmap!!.isRecycled) {
            sourceBitmap!!.recycle()
        }
        sourceBitmap = null
    }

    fun getSourceBitmap(): Bitmap? {
        return sourceBitmap
    }

    fun setSourceBitmap(bitmap: Bitmap) {
        try {
            // Only the first bitmap is kept, and later calls are ignored until release sets it
            // back to null. On OutOfMemoryError the error is logged and sourceBitmap stays null.
            if (sourceBitmap == null) {
                sourceBitmap = bitmap.copy(bitmap.config, true)
                bounds[0f, 0f, bitmap.width.toFloat()] = bitmap.height.toFloat()
            }
        } catch (error: OutOfMemoryError) {
            Log.e(tag, "OutOfMemoryError =" + error.message)
        }
    }

    /**
     * Copying historyList into allSteps drops any undone tail. With four steps, two undos and one
     * add, allSteps ends with three entries.
     */
    fun addStep(stepItems: HistoryStep) {
        historyList.add(stepItems)
        allSteps.clear()
        allSteps.addAll(historyList)
        currentPosition = allSteps.size
    }

    val stepCount: Int
        get() = allSteps.size

    /**
     * Each read returns a fresh mutable copy, so callers can draw on it without changing the
     * source.
     */
    val bitmap: Bitmap?
        get() {
            var bitmap: Bitmap? = null
            if (sourceBitmap != null) {
                bitmap = sourceBitmap!!.copy(sourceBitmap!!.config, true)
            }
            return bitmap
        }

    /**
     * Returns a new empty HistoryStep instead of null when no step is applied.
     */
    val currentStep: HistoryStep
        get() {
            if (currentPosition <= historyList.size
                && currentPosition > 0
            ) {
                return historyList[currentPosition - 1]
            }
            return HistoryStep()
        }

    /**
     * Searches newest-first among the applied steps and returns an empty HistoryStep with a null
     * id if none matches.
     */
    fun findLastStep(id: EditTool): HistoryStep {
        if (historyList.isNotEmpty()
        ) {
            for (j in currentPosition downTo 1) {
                val historyStep = historyList[j - 1]
                if (id == historyStep.id) {
                    return historyStep
                }
            }
        }
        return HistoryStep()
    }

    fun findLastStepByTools(id: EditTool, id2: EditTool): HistoryStep {
        if (historyList.isNotEmpty()) {
            for (j in currentPosition downTo 1) {
                val historyStep = historyList[j - 1]
                if (id == historyStep.id || id2 == historyStep.id) {
                    return historyStep
                }
            }
        }
        return HistoryStep()
    }

    /**
     * Collects the steps after the newest CUTOUT, ORIGIN or null-id step, then reverses them into
     * oldest-first order. For example, [ORIGIN, TUNE, CROP] at position 3 gives [TUNE, CROP].
     */
    fun getRecentSteps(): List<HistoryStep> {
        val items: MutableList<HistoryStep> = ArrayList()
        for (i in currentPosition downTo 1) {
            val historyStep = historyList[i - 1]
            val id = historyStep.id ?: break
            if (isCutoutOrOrigin(id)) {
                break
            }
            items.add(historyStep)
        }
        items.reverse()
        return items
    }

    /**
     * Returns the newest CUTOUT or ORIGIN step at or before currentPosition, or null if there is
     * none.
     */
    fun findBaseStep(): HistoryStep? {
        for (i in currentPosition downTo 1) {
            val historyStep = historyList[i - 1]
            historyStep.id?.let {
                if (isCutoutOrOrigin(it)) return historyStep
            }
        }
        return null
    }

    fun containsTool(historyIds: EditTool): Boolean {
        for (i in historyList.size downTo 1) {
            val historyStep = historyList[i - 1]
            if (historyIds == historyStep.id) {
                return true
            }
        }
        return false
    }

    /**
     * Scans newest-first, so a base step reached before any effect returns false. [TUNE, CROP,
     * CUTOUT] gives false, while [CUTOUT, CROP] gives true.
     */
    fun hasEffectStep(list: List<HistoryStep>): Boolean {
        for (i in list.size downTo 1) {
            val step = list[i - 1]
            step.id?.let {
                if (isCutoutOrOrigin(it)) {
                    return false
                }
                if (it == EditTool.SMOOTH_HAND ||
                    it == EditTool.BLUR_HAND ||
                    it == EditTool.DOUBLE_EXPOSURE ||
                    it == EditTool.CROP ||
                    it == EditTool.MOSAIC
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Uses the same tool set that hasEffectStep tests.
     */
    fun isEffectTool(id: EditTool): Boolean {
        return id == EditTool.SMOOTH_HAND || id == EditTool.BLUR_HAND || id == EditTool.DOUBLE_EXPOSURE || id == EditTool.CROP || id == EditTool.MOSAIC
    }

    private fun isCutoutOrOrigin(id: EditTool): Boolean {
        return id == EditTool.CUTOUT || id == EditTool.ORIGIN
    }


    /**
     * Each tool carries a fixed Long id that is separate from its ordinal.
     */
    enum class EditTool(val id: Long) {
        ORIGIN(0),
        TUNE(1),
        FILTERS(2),
        CROP(3),
        STICKER(4),
        DRAW(5),
        TEXT(6),
        CUTOUT(7),
        BEAUTY(8),
        SMOOTH(9),
        SMOOTH_HAND(16),
        DOUBLE_EXPOSURE(17),
        BLUR(18),
        BLUR_HAND(19),
        VIGNETTE(20),
        CURVES(21),
        WB(22),
        MOSAIC(23)
    }
    /**
     * Passes the given view and crop to setBounds on the held parameter, so the held instance is
     * kept rather than replaced.
     */
    fun applyParameter(parameter: CropParameter) {
        this.parameter.setBounds(parameter.view, parameter.crop)
    }

    fun readParameters(reader: ConfigModel<*>?) = Unit
    fun writeParameters(writer: ConfigModel<*>?) = Unit
    override fun serialize(writer: JsonWriter) = Unit
}
