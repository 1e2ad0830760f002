/*
 * Runs the photo cutout editor as a full-screen dialog fragment. It binds the toolbar, the three
 * seek bars and two horizontal shape lists, then loads shape groups on an IO coroutine and hands
 * the source bitmap to both the cutout view and the shape view. A caller supplies the bitmap and a
 * listener before showing it. Arguments pick the save type, save name and starting mode, and an
 * optional CutoutParameter restores earlier state once, when the first bitmap is applied. Mode
 * buttons switch operateMode among four modes, the seek bars feed brush size, offset and gradient
 * width to the cutout view, and save or export results go back through CutoutListener.
 */
package com.fenvaro.lib.photos.editor.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import editor.adapter.CutoutShapeAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.fenvaro.cutout.model.CutoutParameter
import com.fenvaro.cutout.view.DetailView
import com.fenvaro.cutout.view.ShapeView
import com.fenvaro.lib.photos.editor.widget.EditorCutoutBgView
import com.fenvaro.lib.photos.editor.widget.EditorCutoutView

import app.editor.EditorCallback

import device.navigation.BitmapLoader
import device.navigation.DeviceConfig

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import model.CutoutShape
import model.CutoutGroup
import model.ShapeInfo

import res.R

import title.CutoutTitleAdapter

import app.gallery.util.DisplayUtils
import app.util.ScreenUtils

/**
 * Implements the click, seek-bar, list-selection and editing-view callbacks itself, so every
 * listener registered in bindViews and initViews routes back into this one object. It is also its
 * own coroutine scope, backed by a main-thread scope whose children onDestroyView cancels.
 */
class CutoutFragment : DialogFragment(), CoroutineScope, View.OnClickListener,
    CutoutShapeAdapter.OnShapeSelectedListener, SeekBar.OnSeekBarChangeListener,
    CutoutTitleAdapter.OnTitleSelectedListener, ShapeView.OnShapeListener, DetailView.OnCutoutListener {
    /**
     * Set only when the hosting activity implements EditorCallback. onCreate reads the view mode
     * from it; without it, typeStyle stays DEFAULT.
     */
    private var controller: EditorCallback? = null

    private lateinit var cutoutMain: ConstraintLayout
    /**
     * Internal, so other code in the module can reach it, but as a lateinit it is only usable
     * after bindViews has run in onViewCreated.
     */
    internal lateinit var cutoutView: EditorCutoutView
    private lateinit var cutoutBar: ProgressBar
    private lateinit var cutoutLast: AppCompatImageButton
    private lateinit var cutoutNext: AppCompatImageButton
    private lateinit var cutoutBgSwitch: AppCompatImageView
    private lateinit var cutoutOperate: LinearLayout
    private lateinit var cutoutAdjust: LinearLayout
    private lateinit var tvCutoutSize: AppCompatTextView
    private lateinit var cutoutSeekBar: AppCompatSeekBar
    private lateinit var tvPaintSize: AppCompatTextView
    private lateinit var llCutoutDegree: LinearLayout
    private lateinit var tvCutoutDegree: AppCompatTextView
    private lateinit var cutoutDegreeSeekBar: AppCompatSeekBar
    private lateinit var tvDegreeSize: AppCompatTextView
    private lateinit var llCutoutOffset: LinearLayout
    private lateinit var tvCutoutOffsetSize: AppCompatTextView
    private lateinit var cutoutOffsetSeekBar: AppCompatSeekBar
    private lateinit var tvOffsetSize: AppCompatTextView
    private lateinit var cutoutShut: AppCompatRadioButton
    private lateinit var cutoutEraser: AppCompatRadioButton
    private lateinit var cutoutRepair: AppCompatRadioButton
    private lateinit var cutoutShape: AppCompatRadioButton
    private lateinit var cutoutCancel: AppCompatImageButton
    private lateinit var cutoutReset: AppCompatRadioButton
    private lateinit var cutoutOk: AppCompatImageButton
    private lateinit var cutoutRecycler: RecyclerView
    private lateinit var cutoutRecyclerTitle: RecyclerView
    private lateinit var llCutoutShape: LinearLayout
    private lateinit var cutoutBgView: EditorCutoutBgView
    /**
     * Receives save, export and close events. It may stay null, and then those events are dropped.
     */
    private var listener: CutoutListener? = null
    /**
     * Set through setSourceBitmap before the view is created and read through getSourceBitmap.
     * When shouldRecycleBitmap is set, onDestroyView recycles it and clears it.
     */
    private var sourceBitmap: Bitmap? = null
    private var shapeAdapter: CutoutShapeAdapter? = null
    private var titleAdapter: CutoutTitleAdapter? = null
    private lateinit var ivCutoutDegreeMore: AppCompatImageView
    private lateinit var ivCutoutOffsetMore: AppCompatImageView
    /**
     * Kept between calls so showExitDialog can skip building a second dialog while one is still
     * showing.
     */
    private var loadingDialog: CollageLayerBase? = null
    /**
     * Shape groups in display order. Each group's startPosition is an index into shapeList, which
     * the scroll listener and onTitleSelected use to map between the two strips.
     */
    private var titleList: MutableList<CutoutGroup> = ArrayList()
    /**
     * Flat list of all shapes across groups. A position here is the same as the position in the
     * shape adapter, so shapeIndex indexes both.
     */
    private var shapeList: MutableList<CutoutShape> = ArrayList()
    private lateinit var cutoutShapeView: ShapeView
    private var screenWidth = 0
    private var screenHeight = 0
    private lateinit var defaultSharePrefs: SharedPreferences
    /**
     * Read from default preferences under key_is_first_load and true when that key has never been
     * written.
     */
    private var isFirstLoad = false
    /**
     * Optional saved state. When non-null, applyBitmapToViews passes it to the cutout view and
     * applies it to the UI once, on the first bitmap.
     */
    private var cutoutParameter: CutoutParameter? = null

    private lateinit var cutoutBottom: ConstraintLayout
    private lateinit var llRadioGroup: LinearLayout
    private var navigationBarHeight = 0

    // 0: 抠图, 1: 橡皮擦, 2: 形状, 3: 修复
    private var operateMode = 0

    /**
     * Main-thread scope that backs coroutineContext, so launch calls in this class start on the
     * main thread.
     */
    private val coroutineScope = MainScope()
    internal val LOG_TAG = "CutoutFragment"
    /**
     * Added to the context of the loading coroutine started in loadData.
     */
    private val exceptionHandler = CoroutineErrorHandler(this)
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * Set by onScrolled to whether the last scroll event moved forward (dx > 0). The scroll-state
     * handler uses it to pick which title search to run.
     */
    private var shapeSnapEnabled = true
    /**
     * When true, this fragment owns sourceBitmap and recycles it in onDestroyView.
     */
    private var shouldRecycleBitmap = false
    /**
     * Set when OK starts a save. onSaveSuccess and onShapeSaved forward results to the listener
     * only while it is true.
     */
    private var isSaving = false
    /**
     * Blocks cancel and OK while false. OK sets it to false after starting a save, and
     * onSaveFinished or onProcessEnd set it back to true. It is declared nullable, but only
     * non-null values are ever assigned here, so the !! reads hold.
     */
    private var canSave: Boolean? = true
    /**
     * Makes applyBitmapToViews apply cutoutParameter only for the first bitmap. Later bitmaps keep
     * whatever state the user has reached since then.
     */
    private var needsParameterInit = true
    /**
     * Selected position in shapeList. It stays 0 until a saved parameter restores it or a shape or
     * title is picked.
     */
    private var shapeIndex = 0
    /**
     * Selected index in titleList, kept in step with the shape strip's scroll position and with
     * title taps.
     */
    private var titleIndex = 0
    /**
     * Chooses which adjust row the eraser and repair modes show: true shows the offset row, false
     * the gradient (degree) row. Tapping one row's label switches to the other row.
     */
    private var isOffsetMode = true
    /**
     * History code taken from the cutout view. updateUndoButtons maps 1 to redo only, 2 to undo
     * only, 3 to neither, and any other value to both. Starting at 3 means both arrows begin
     * disabled.
     */
    private var historyState = 3
    /**
     * Brush size, always the brush seek bar's progress plus 3: progress 0 gives 3 and progress 22
     * gives 25. initEditorState overwrites this initial value from the seek bar.
     */
    private var paintSize = 25f
    /**
     * Defaults for when no arguments are passed. readArguments replaces them from SaveType and
     * SaveName.
     */
    private var saveType = 4
    private var saveName = "editorCutout"
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. This lets onProgressChanged
     * tell a user drag on one bar apart from a programmatic progress change.
     */
    private var isSeeking = false
    /**
     * Black-and-white defaults that are kept unless the style is WHITE; onCreate replaces all four
     * with theme colors in that case.
     */
    private var textColor = Color.BLACK
    private var backgroundColor = Color.WHITE
    private var accentColor = Color.BLACK
    private var trackColor = Color.BLACK

    // 当前的样式模式
    private var typeStyle = EditorCallback.ViewMode.DEFAULT


    /**
     * Runs before the view exists, so the colors picked here are ready for bindViews, applyTheme
     * and setRadioTint. Any style other than DEFAULT or WHITE keeps the black and white defaults
     * but still goes down the non-DEFAULT tinting paths.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        val host = activity
        if (host is EditorCallback) {
            controller = host
        }
        if (controller != null) {
            typeStyle = controller!!.viewMode
        }
        // 根据样式初始化颜色
        if (typeStyle == EditorCallback.ViewMode.WHITE) {
            textColor = ContextCompat.getColor(requireContext(), R.color.colorWhiteText)
            backgroundColor = ContextCompat.getColor(requireContext(), R.color.colorMuted)
            accentColor = ContextCompat.getColor(requireContext(), R.color.colorWhiteAccent)
            trackColor = ContextCompat.getColor(requireContext(), R.color.colorWhiteTrack)
        }
    }

    /**
     * Recolors the host activity's status and navigation bars, not the dialog's own window.
     */
    private fun setWindowColors(activity: Activity, color: Int) {
        val window: Window = activity.window
        window.statusBarColor = color
        window.navigationBarColor = color
    }

    // 加载数据
    private fun loadData() {
        // Starts on the main scope. The IO switch keeps shape loading off the main thread, and the
        // switch back to Main is needed because the next step touches views.
        launch(exceptionHandler) {
            withContext(Dispatchers.IO) {
                // Builds the shape groups and the flat shape list in title order, so a position
                // in shapeList matches the adapter position.
                loadShapes()
            }

            withContext(Dispatchers.Main) {
                // Fills the title strip, then shows the source bitmap. With no source bitmap the
                // views stay empty, the progress bar stays visible, and cutoutParameter is never
                // applied.
                updateCutoutView()
            }
        }
    }

    /**
     * Only sets selection, visibility and tint for the given mode. The caller must already have
     * pushed the mode to the cutout view. Values outside 0..3 change nothing. Shape mode (2)
     * leaves cutoutAdjust and the offset row as they were and relies on callers hiding
     * cutoutOperate.
     */
    private fun updateModeUi(mode: Int) {
        when (mode) {
            2 -> {
                cutoutShut.isSelected = false
                cutoutEraser.isSelected = false
                cutoutRepair.isSelected = false
                cutoutShape.isSelected = true
                cutoutLast.visibility = View.GONE
                cutoutNext.visibility = View.GONE
                cutoutReset.visibility = View.GONE
                llCutoutDegree.visibility = View.GONE
                // Only the chosen mode button gets the highlight color. Drawable index 1 is the
                // top compound drawable of each mode button.
                setRadioTint(cutoutShut, false, false, 1)
                setRadioTint(cutoutEraser, false, false, 1)
                setRadioTint(cutoutShape, true, false, 1)
                setRadioTint(cutoutRepair, false, false, 1)
            }

            3 -> {
                cutoutShut.isSelected = false
                cutoutEraser.isSelected = false
                cutoutRepair.isSelected = true
                cutoutShape.isSelected = false
                cutoutLast.visibility = View.VISIBLE
                cutoutNext.visibility = View.VISIBLE
                cutoutReset.visibility = View.VISIBLE
                cutoutAdjust.visibility = View.VISIBLE
                tvDegreeSize.isEnabled = true
                tvCutoutOffsetSize.isEnabled = true

                ivCutoutDegreeMore.visibility = View.VISIBLE
                ivCutoutOffsetMore.visibility = View.VISIBLE

                // Exactly one of the two adjust rows is visible, picked by isOffsetMode, and the
                // same rule is used in eraser mode below.
                if (isOffsetMode) {
                    llCutoutOffset.visibility = View.VISIBLE
                    llCutoutDegree.visibility = View.GONE
                } else {
                    llCutoutOffset.visibility = View.GONE
                    llCutoutDegree.visibility = View.VISIBLE
                }
                setRadioTint(cutoutShut, false, false, 1)
                setRadioTint(cutoutEraser, false, false, 1)
                setRadioTint(cutoutShape, false, false, 1)
                setRadioTint(cutoutRepair, true, false, 1)
            }

            // Cutout mode hides the adjust panel, shows both rows, disables both row labels and
            // hides the "more" arrows, so the offset and gradient controls are out of play here.
            0 -> {
                cutoutShut.isSelected = true
                cutoutEraser.isSelected = false
                cutoutRepair.isSelected = false
                cutoutShape.isSelected = false
                cutoutLast.visibility = View.VISIBLE
                cutoutNext.visibility = View.VISIBLE
                cutoutReset.visibility = View.VISIBLE
                cutoutAdjust.visibility = View.GONE
                llCutoutOffset.visibility = View.VISIBLE
                llCutoutDegree.visibility = View.VISIBLE
                tvDegreeSize.isEnabled = false
                tvCutoutOffsetSize.isEnabled = false

                ivCutoutOffsetMore.visibility = View.GONE
                ivCutoutDegreeMore.visibility = View.GONE
                setRadioTint(cutoutShut, true, false, 1)
                setRadioTint(cutoutEraser, false, false, 1)
                setRadioTint(cutoutShape, false, false, 1)
                setRadioTint(cutoutRepair, false, false, 1)
            }

            1 -> {
                cutoutShut.isSelected = false
                cutoutEraser.isSelected = true
                cutoutRepair.isSelected = false
                cutoutShape.isSelected = false
                cutoutLast.visibility = View.VISIBLE
                cutoutNext.visibility = View.VISIBLE
                cutoutReset.visibility = View.VISIBLE
                tvDegreeSize.isEnabled = true
                tvCutoutOffsetSize.isEnabled = true
                ivCutoutOffsetMore.visibility = View.VISIBLE
                ivCutoutDegreeMore.visibility = View.VISIBLE
                cutoutAdjust.visibility = View.VISIBLE
                if (isOffsetMode) {
                    llCutoutOffset.visibility = View.VISIBLE
                    llCutoutDegree.visibility = View.GONE
                } else {
                    llCutoutOffset.visibility = View.GONE
                    llCutoutDegree.visibility = View.VISIBLE
                }
                setRadioTint(cutoutShut, false, false, 1)
                setRadioTint(cutoutEraser, true, false, 1)
                setRadioTint(cutoutShape, false, false, 1)
                setRadioTint(cutoutRepair, false, false, 1)
            }
        }
    }

    /**
     * Restores background, mode and shape selection from cutoutParameter and does nothing when it
     * is null. applyBitmapToViews calls setShapes on the shape adapter first, so a restored shape
     * position already has items to select and scroll to.
     */
    private fun applyParameter() {
        val p = cutoutParameter ?: return
        setBackgroundImage(p.isShowBackground)
        operateMode = p.operateMode
        shapeIndex = p.shapePosition
        titleIndex = p.shapeTitlePosition
        val pathPoints = p.pathList
        // Reset starts highlighted when the saved state used AI or has at least one path point.
        if (p.isUseAi || pathPoints.size > 0) cutoutReset.isSelected = true
        // Offset is the offset bar's progress negated, then converted from dp to pixels. For
        // example, progress 10 passes dpToPx(-10).
        val v = -cutoutOffsetSeekBar.progress
        cutoutView.setOffset(DisplayUtils.dpToPx(requireActivity(), v).toFloat())
        if (operateMode == 2) {
            cutoutOperate.visibility = View.INVISIBLE
            llCutoutShape.visibility = View.VISIBLE
            cutoutBgSwitch.visibility = View.GONE
            cutoutView.setOperateMode(operateMode)
            val titles = titleList
            // The saved shape is restored only when the stored title index falls inside the loaded
            // groups.
            if (titles != null && titleIndex < titles.size) {
                cutoutShapeView.restoreShape(p.shapeData)
            }
            shapeAdapter!!.setSelectedPosition(shapeIndex)
            titleAdapter!!.setSelectedPosition(titleIndex)
            cutoutRecycler.scrollToPosition(shapeIndex)

            updateModeUi(operateMode)
            cutoutShapeView.visibility = View.VISIBLE
            cutoutView.visibility = View.GONE
        } else updateModeUi(operateMode)

    }

    /**
     * Puts the editor into its starting state before any bitmap arrives: save settings, brush size
     * from the seek bar, the background switch, undo and redo disabled by historyState 3, and the
     * mode read from the arguments. The progress bar shown at the end stays up until a bitmap is
     * applied.
     */
    private fun initEditorState() {
        cutoutView.setSaveType(saveType)
        cutoutView.setSaveName(saveName)
        cutoutShapeView.setSaveName(saveName)
        paintSize = cutoutSeekBar.progress.toFloat() + 3
        tvPaintSize.text = paintSize.toInt().toString()
        cutoutView.setPaintSize(paintSize)
        cutoutView.setDrawMode(true)
        cutoutView.invalidate()

        // A selected switch means the hide-background image is in use. DEFAULT only marks the
        // switch selected. Other styles deselect it and load the show-background image through
        // setBackgroundImage.
        if (typeStyle == EditorCallback.ViewMode.DEFAULT) {
            cutoutBgSwitch.isSelected = true
        } else {
            cutoutBgSwitch.isSelected = false
            setBackgroundImage(true)
        }
        // updateModeUi just below overrides this for cutout, eraser and repair modes. Only shape
        // mode leaves the panel invisible.
        cutoutAdjust.visibility = View.INVISIBLE
        updateUndoButtons()
        updateModeUi(operateMode)
        cutoutView.setOperateMode(operateMode)
        cutoutBar.visibility = View.VISIBLE
    }

    /**
     * Every lookup uses requireView(), so this must run after onCreateView has inflated the
     * layout. The last step, applyTheme, needs all of these views already bound.
     */
    private fun bindViews() {
        cutoutMain = requireView().findViewById(R.id.editor_cutout_main)
        cutoutView = requireView().findViewById(R.id.editor_cutout_view)
        cutoutBar = requireView().findViewById(R.id.editor_cutout_bar)
        cutoutShapeView = requireView().findViewById(R.id.editor_cutout_shape_view)
        cutoutLast = requireView().findViewById(R.id.editor_cutout_last)
        cutoutNext = requireView().findViewById(R.id.editor_cutout_next)
        cutoutBgSwitch = requireView().findViewById(R.id.editor_cutout_bg_switch)
        cutoutOperate = requireView().findViewById(R.id.editor_cutout_operate)
        cutoutAdjust = requireView().findViewById(R.id.editor_cutout_adjust)
        tvCutoutSize = requireView().findViewById(R.id.editor_cutout_size)
        cutoutSeekBar = requireView().findViewById(R.id.editor_cutout_seekBar)
        tvPaintSize = requireView().findViewById(R.id.editor_paint_size)
        llCutoutDegree = requireView().findViewById(R.id.editor_cutout_degree)
        tvCutoutDegree = requireView().findViewById(R.id.editor_cutout_degree_size)
        ivCutoutDegreeMore = requireView().findViewById(R.id.editor_cutout_degree_more)
        cutoutDegreeSeekBar = requireView().findViewById(R.id.editor_cutout_degree_seekBar)
        tvDegreeSize = requireView().findViewById(R.id.editor_degree_size)
        llCutoutOffset = requireView().findViewById(R.id.editor_cutout_offset)
        tvCutoutOffsetSize = requireView().findViewById(R.id.editor_cutout_offset_size)
        ivCutoutOffsetMore = requireView().findViewById(R.id.editor_cutout_offset_more)
        cutoutOffsetSeekBar = requireView().findViewById(R.id.editor_cutout_offset_seekBar)
        tvOffsetSize = requireView().findViewById(R.id.editor_offset_size)
        cutoutShut = requireView().findViewById(R.id.editor_cutout_shut)
        cutoutEraser = requireView().findViewById(R.id.editor_cutout_eraser)
        cutoutRepair = requireView().findViewById(R.id.editor_cutout_repair)
        cutoutShape = requireView().findViewById(R.id.editor_cutout_shape)
        cutoutCancel = requireView().findViewById(R.id.editor_cutout_cancel)
        cutoutReset = requireView().findViewById(R.id.editor_cutout_reset)
        cutoutOk = requireView().findViewById(R.id.editor_cutout_ok)
        cutoutRecycler = requireView().findViewById(R.id.editor_cutout_recycler)
        cutoutRecyclerTitle = requireView().findViewById(R.id.editor_cutout_recycler_title)
        llCutoutShape = requireView().findViewById(R.id.ll_cutout_shape)
        cutoutBgView = requireView().findViewById(R.id.editor_cutout_bg_view)
        cutoutBottom = requireView().findViewById(R.id.editor_cutout_bottom)
        llRadioGroup = requireView().findViewById(R.id.cutout_radio_group)

        // 绑定点击
        cutoutLast.setOnClickListener(this)
        cutoutNext.setOnClickListener(this)
        cutoutBgSwitch.setOnClickListener(this)
        cutoutShut.setOnClickListener(this)
        cutoutEraser.setOnClickListener(this)
        cutoutRepair.setOnClickListener(this)
        cutoutShape.setOnClickListener(this)
        cutoutCancel.setOnClickListener(this)
        cutoutReset.setOnClickListener(this)
        cutoutOk.setOnClickListener(this)
        cutoutBgView.setOnClickListener(this)
        // Both editing views report back to this fragment, so save, history, shape and process
        // events arrive in the override callbacks further down.
        cutoutView.setCutoutViewListener(this)
        // The two row labels are clickable and swap between the offset and gradient rows in
        // onClick.
        tvCutoutOffsetSize.setOnClickListener(this)
        tvCutoutDegree.setOnClickListener(this)
        cutoutShapeView.setShapeViewListener(this)
        // All three seek bars share this fragment as their listener and are told apart by view id.
        cutoutSeekBar.setOnSeekBarChangeListener(this)
        cutoutOffsetSeekBar.setOnSeekBarChangeListener(this)
        cutoutDegreeSeekBar.setOnSeekBarChangeListener(this)

        // 应用主题颜色
        applyTheme()
    }

    /**
     * Fills the shape strip first, so applyParameter can select and scroll to a saved shape
     * position. It then gives the same bitmap to both editing views and hides the progress bar.
     */
    private fun applyBitmapToViews(bitmap: Bitmap) {
        if (shapeList != null) {
            shapeAdapter!!.setShapes(shapeList)
        }
        cutoutView.setBitmap(bitmap)
        cutoutShapeView.setBitmap(bitmap)
        cutoutBar.visibility = View.GONE
        // The cutout view receives the parameter before the UI is restored from it. Clearing the
        // flag afterwards stops later bitmaps from applying it again.
        if (needsParameterInit) {
            cutoutView.setCutoutParameter(cutoutParameter)
            applyParameter()
            needsParameterInit = false
        }
    }

    /**
     * Only when the device has no navigation bar does the bottom panel get a 20 dp bottom margin;
     * otherwise the layout's own margin stays.
     */
    private fun adjustBottomMargin(activity: Activity) {
        if (!DeviceConfig.hasNavigationBar(activity)) {
            val layoutParams =
                cutoutBottom.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin = DisplayUtils.dpToPx(requireContext(), 20)
            cutoutBottom.layoutParams = layoutParams
        }
    }

    /**
     * Clears the reset highlight, disables undo and redo directly, turns AI off and resets the
     * cutout view. historyState itself is left at its last value.
     */
    fun resetCutout() {
        setRadioTint(cutoutReset, false, false, 1)
        cutoutReset.isSelected = false
        cutoutLast.isEnabled = false
        cutoutNext.isEnabled = false
        cutoutView.invalidate()
        cutoutView.setDrawMode(true)
        cutoutView.setUseAi(false)
        cutoutView.reset()
    }

    /**
     * 根据状态切换 RadioButton 的文字颜色和图标颜色
     *
     * @param drawableIndex Drawable 的索引 (0:Left, 1:Top, 2:Right, 3:Bottom)
     */
    private fun setRadioTint(
        radio: AppCompatRadioButton,
        isSelected: Boolean,
        clearFilter: Boolean,
        drawableIndex: Int
    ) {
        // In non-DEFAULT styles, the text and the chosen compound drawable are tinted together,
        // and a null drawable at that index skips all tinting, text included. In DEFAULT only the
        // text color changes, and clearFilter and drawableIndex are ignored.
        if (typeStyle != EditorCallback.ViewMode.DEFAULT) {
            val drawable = radio.compoundDrawables[drawableIndex]
            if (drawable != null) {
                if (isSelected) {
                    radio.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.colorSelected)
                    )
                    // SRC_ATOP keeps the icon's alpha shape and paints its visible pixels in the
                    // selection color.
                    drawable.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            ContextCompat.getColor(requireContext(), R.color.colorSelected),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                } else {
                    radio.setTextColor(textColor)
                    if (clearFilter) {
                        drawable.clearColorFilter()
                    } else {
                        drawable.setColorFilter(
                            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                textColor,
                                BlendModeCompat.SRC_ATOP
                            )
                        )
                    }
                }
            }
        } else {
            if (isSelected) {
                radio.setTextColor(
                    ContextCompat.getColor(requireActivity(), R.color.colorAccent)
                )
            } else {
                radio.setTextColor(
                    ContextCompat.getColor(requireActivity(), R.color.colorMuted)
                )
            }
        }

    }

    /**
     * Thumb takes accentColor and the whole progress drawable takes trackColor. Both stay black
     * unless onCreate picked WHITE-style colors.
     */
    private fun tintSeekBar(seekBar: SeekBar) {
        seekBar.thumb.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                accentColor,
                BlendModeCompat.SRC_ATOP
            )
        )
        seekBar.progressDrawable.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                trackColor,
                BlendModeCompat.SRC_ATOP
            )
        )
    }

    /**
     * Only reads historyState, so callers must store the latest code from undo, redo or
     * onHistoryChanged before calling this.
     */
    private fun updateUndoButtons() {
        when (historyState) {
            1 -> {
                cutoutNext.isEnabled = true
                cutoutLast.isEnabled = false
            }

            2 -> {
                cutoutNext.isEnabled = false
                cutoutLast.isEnabled = true
            }

            3 -> {
                cutoutLast.isEnabled = false
                cutoutNext.isEnabled = false
            }

            else -> {
                cutoutLast.isEnabled = true
                cutoutNext.isEnabled = true
            }
        }
    }

    /**
     * DEFAULT style only recolors the activity's status and navigation bars. Other styles tint
     * every control and background with the colors chosen in onCreate.
     */
    private fun applyTheme() {
        if (typeStyle != EditorCallback.ViewMode.DEFAULT) {
            // 设置文字颜色
            tvCutoutSize.setTextColor(textColor)
            // SeekBar
            tintSeekBar(cutoutSeekBar)
            tintSeekBar(cutoutOffsetSeekBar)
            tintSeekBar(cutoutDegreeSeekBar)
            tvPaintSize.setTextColor(textColor)
            tvCutoutOffsetSize.setTextColor(textColor)
            ivCutoutOffsetMore.setColorFilter(textColor)
            tvOffsetSize.setTextColor(textColor)
            cutoutCancel.setColorFilter(textColor)
            cutoutReset.setTextColor(textColor)
            cutoutOk.setColorFilter(textColor)
            tvCutoutDegree.setTextColor(textColor)
            tvDegreeSize.setTextColor(textColor)
            llCutoutShape.setBackgroundColor(backgroundColor)
            ivCutoutDegreeMore.setColorFilter(textColor)


            // 设置背景
            // 根节点背景
            cutoutMain.setBackgroundColor(backgroundColor)
            // 底部按钮区域背景
            cutoutBottom.setBackgroundColor(backgroundColor)

            // Radio 按钮区域背景
            llRadioGroup.setBackgroundColor(backgroundColor)

            // 操作面板区域背景
            cutoutOperate.setBackgroundColor(backgroundColor)

            // Reset (Index 0: Left)
            setRadioTint(cutoutReset, false, false, 0)

            // Next/Last 箭头
            cutoutNext.setImageResource(R.drawable.ic_cutout_next)
            cutoutLast.setImageResource(R.drawable.ic_cutout_last)
        } else {
            val activity = requireActivity()
            setWindowColors(
                activity,
                ContextCompat.getColor(requireActivity(), R.color.colorDefaultStatusBar)
            )
        }

    }

    /**
     * Switch selection is the inverse of showBackground: true decodes the show image and deselects
     * the switch, false decodes the hide image and selects it. Unlike the switch's click path,
     * this updates only the background view, not the cutout view.
     */
    private fun setBackgroundImage(showBackground: Boolean) {
        val newBitmap: Bitmap?

        if (showBackground) {
            cutoutBgSwitch.isSelected = false
            newBitmap = BitmapFactory.decodeResource(resources, R.drawable.cutout_bg_show)
        } else {
            cutoutBgSwitch.isSelected = true
            newBitmap = BitmapFactory.decodeResource(resources, R.drawable.cutout_bg_hide)
        }

        cutoutBgView.setCutoutBackgroundBitmap(newBitmap)
    }

    /**
     * Returns early only when a dialog already exists and either the fragment has no activity or
     * that dialog is still showing. Otherwise it builds a fresh dialog. Confirming it dismisses
     * this fragment first and then the exit dialog.
     */
    private fun showExitDialog() {
        // 如果已经在显示，则不再重复创建
        val activity = activity
        if (loadingDialog != null && (activity == null || loadingDialog!!.isShowing)) {
            return
        }
        // The exit dialog is styled with the same typeStyle as this fragment.
        loadingDialog = CollageLayerBase(requireActivity(), typeStyle)
        loadingDialog!!.setOnConfirmListener {
            dismiss()
            loadingDialog!!.dismiss()
        }
        loadingDialog!!.show()
    }

    /**
     * Uses the cutoutDialog theme. Window size, gravity and background are set later in onStart,
     * once the dialog window exists.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val theme = R.style.cutoutDialog
        return Dialog(requireContext(), theme)
    }

    /**
     * Both styles make the dialog window transparent, screen-sized, bottom-aligned and animated
     * like an input method. The non-DEFAULT branch also drops the dim behind it and sets the
     * activity's bars to the white-style color. This runs on every start, so it is reapplied when
     * the fragment comes back.
     */
    override fun onStart() {
        super.onStart()
        val dialog: Dialog = this.dialog!!

        val window = dialog.window
        if (window != null) {
            // 清除默认的 Dialog 内边距
            val decorView = window.decorView
            // Removes the decor padding so the content can fill the window edge to edge.
            decorView.setPadding(0, 0, 0, 0)

            if (typeStyle == EditorCallback.ViewMode.DEFAULT) {
                val backgroundDrawable = ColorDrawable(Color.TRANSPARENT)
                window.setBackgroundDrawable(backgroundDrawable)

                val wlp = window.attributes

                // 获取屏幕尺寸
                val dm = DisplayMetrics()
                // These locals hide the screenWidth and screenHeight fields, which only initViews
                // sets.
                window.windowManager.defaultDisplay.getMetrics(dm)
                val screenWidth = dm.widthPixels
                val screenHeight = dm.heightPixels

                wlp.width = screenWidth
                wlp.height = screenHeight

                // 底部对齐
                wlp.gravity = Gravity.BOTTOM

                wlp.windowAnimations = android.R.style.Animation_InputMethod

                window.attributes = wlp
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

                val backgroundDrawable = ColorDrawable(Color.TRANSPARENT)
                window.setBackgroundDrawable(backgroundDrawable)

                val wlp = window.attributes
                val dm = DisplayMetrics()
                window.windowManager.defaultDisplay.getMetrics(dm)
                val screenWidth = dm.widthPixels
                val screenHeight = dm.heightPixels

                wlp.width = screenWidth
                wlp.height = screenHeight

                wlp.gravity = Gravity.BOTTOM

                wlp.windowAnimations = android.R.style.Animation_InputMethod

                window.attributes = wlp

                // 设置状态栏颜色
                val activity = requireActivity()
                setWindowColors(
                    activity,
                    ContextCompat.getColor(requireActivity(), R.color.colorWhiteStatusBar)
                )
            }
        }
    }

    /**
     * Order matters: arguments must be read before initViews uses operateMode and the save
     * settings, and views must be bound before initViews touches them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        bindViews()
        initViews()
    }

    /**
     * Missing keys keep the current values. With no arguments the mode stays 0 and the save name
     * stays editorCutout, while SaveType always falls back to 4.
     */
    fun readArguments() {
        val args = arguments
        if (args != null) {
            saveType = args.getInt("SaveType", 4)
            saveName = args.getString("SaveName", saveName)
            operateMode = args.getInt("key_operate_mode", operateMode)
        }
    }

    /**
     * Sets up back-key handling, the two horizontal lists and the screen size, then initializes
     * editor state and starts loading. The adapters are created here, before loadData, because the
     * loaded shapes and any restored parameter are pushed into them.
     */
    fun initViews() {
        val dialog: Dialog = this.dialog!!
        // Back is consumed and opens the exit confirmation instead of closing the dialog; other
        // keys pass through. The listener sees both key-down and key-up, and the guard in
        // showExitDialog stops a second dialog while the first is showing.
        dialog.setOnKeyListener { _, keyCode: Int, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                showExitDialog()
                return@setOnKeyListener true
            }
            false
        }
        defaultSharePrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        isFirstLoad = defaultSharePrefs.getBoolean("key_is_first_load", true)
        navigationBarHeight = ScreenUtils.getNavigationBarHeight(activity)

        // Shape thumbnails are center-cropped first and then rounded with 20-pixel corners.
        val requestOptions =
            RequestOptions().transform(
                MultiTransformation(CenterCrop(), RoundedCorners(20))
            ) as RequestOptions
        val glideRequest = Glide.with(this).asDrawable().apply(
            requestOptions
        )
        shapeAdapter = CutoutShapeAdapter(activity, glideRequest)

        val shapeLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        cutoutRecycler.setLayoutManager(shapeLayoutManager)
        cutoutRecycler.adapter = shapeAdapter
        shapeAdapter!!.setListener(this)
        // When scrolling changes state, maps the first visible shape back to a group. It walks
        // titles from index 1 and picks the group just before the first one whose start is at or
        // after that shape. Example: starts 0, 8, 15 with first visible 10: 10 is past 8, then 10
        // <= 15, so title 1.
        cutoutRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.getLayoutManager()
                if (layoutManager is LinearLayoutManager && titleList != null) {
                    val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                    for (i in 1..<titleList.size) {
                        val currentTitleTop = titleList[i].startPosition()
                        if (shapeSnapEnabled) {
                            if (firstVisibleItem <= currentTitleTop) {
                                titleIndex = i - 1
                                titleAdapter!!.setSelectedPosition(titleIndex)
                                break
                            } else if (firstVisibleItem > currentTitleTop && i == 5) {
                                titleIndex = i
                                titleAdapter!!.setSelectedPosition(titleIndex)
                            }
                        } else {
                            if (firstVisibleItem <= currentTitleTop) {
                                titleIndex = i - 1
                                titleAdapter!!.setSelectedPosition(titleIndex)
                                break
                            } else {
                                titleIndex = i
                                titleAdapter!!.setSelectedPosition(titleIndex)
                            }
                        }
                    }
                    // The cutout view is told the resolved title index on every scroll-state
                    // change, even when the index did not change.
                    cutoutView.setShapeTitlePosition(titleIndex)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Any scroll event with dx of 0 or less turns snapping off until the next forward
                // event, so the flag reflects only the most recent onScrolled call.
                shapeSnapEnabled = dx > 0
            }
        })

        titleAdapter = CutoutTitleAdapter(activity)
        val titleLayoutManager = LinearLayoutManager(
            activity, LinearLayoutManager.HORIZONTAL, false
        )
        cutoutRecyclerTitle.layoutManager = titleLayoutManager
        cutoutRecyclerTitle.adapter = titleAdapter
        titleAdapter!!.setListener(this)

        // Screen size comes from the activity's window manager and is stored in the fields.
        val wm =
            requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels

        // Editor state is set before loading so the progress bar is visible while shapes load. The
        // bottom margin is adjusted last.
        initEditorState()
        loadData()
        adjustBottomMargin(requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.editor_cutout, container, false)
    }

    /**
     * Call before the fragment is shown. shouldRecycle true hands the bitmap's ownership to the
     * fragment, which recycles it in onDestroyView. Pass false when the caller still needs the
     * bitmap after the editor closes.
     */
    fun setSourceBitmap(sourceBitmap: Bitmap?, shouldRecycle: Boolean) {
        this.sourceBitmap = sourceBitmap
        this.shouldRecycleBitmap = shouldRecycle
    }

    fun setListener(listener: CutoutListener) {
        this.listener = listener
    }

    /**
     * These return the fragment's own list and adapter objects, so changes made by callers act
     * directly on this fragment's state.
     */
    internal fun getTitleList(): MutableList<CutoutGroup> = titleList

    internal fun getShapeList(): MutableList<CutoutShape> = shapeList

    internal fun getTitleAdapter(): CutoutTitleAdapter? = titleAdapter

    internal fun getSourceBitmap(): Bitmap? = sourceBitmap

    /**
     * false blocks both cancel and OK until a save-finished or process-end callback sets it back
     * to true.
     */
    internal fun setCanSave(canSave: Boolean) {
        this.canSave = canSave
    }

    /** Shows the bitmap in both views; null leaves them empty and the progress bar up. */
    internal fun applyBitmap(bitmap: Bitmap?) {
        if (bitmap != null) {
            applyBitmapToViews(bitmap)
        }
    }

    /**
     * Routes every registered click by view id. Undo, redo, mode and OK taps are ignored until the
     * cutout view reports ready. The background switch, reset and the row labels work at any time,
     * and cancel depends only on canSave.
     */
    override fun onClick(view: View?) {
        val id = view!!.id
        if (id == R.id.editor_cutout_last) {
            if (!cutoutView.isReady()) return
            // undo returns the new history code, which decides which arrows stay enabled.
            historyState = cutoutView.undo()
            updateUndoButtons()
            cutoutView.setDrawMode(true)
        } else if (id == R.id.editor_cutout_next) {
            if (!cutoutView.isReady()) return
            historyState = cutoutView.redo()
            updateUndoButtons()
            cutoutView.setDrawMode(true)
            cutoutView.invalidate()
        } else if (id == R.id.editor_cutout_bg_switch) {
            // Toggles the switch: a selected switch flips to the show image and becomes
            // deselected, and the reverse. The cutout view is then told to show the original only
            // when the switch ends up deselected.
            val newBitmap: Bitmap?

            if (cutoutBgSwitch.isSelected) {
                newBitmap = BitmapFactory.decodeResource(resources, R.drawable.cutout_bg_show)
                cutoutBgSwitch.isSelected = false
            } else {
                newBitmap = BitmapFactory.decodeResource(resources, R.drawable.cutout_bg_hide)
                cutoutBgSwitch.isSelected = true
            }

            cutoutBgView.setCutoutBackgroundBitmap(newBitmap)

            val shouldShowOriginal = !cutoutBgSwitch.isSelected

            cutoutView.setCutoutBackground(newBitmap, shouldShowOriginal)

        } else if (id == R.id.editor_cutout_shut) {
            // Cutout mode disables the brush seek bar, unlike eraser and repair, and swaps the
            // shape view out for the cutout view.
            if (!cutoutView.isReady()) {
                return
            }
            cutoutOperate.visibility = View.VISIBLE
            llCutoutShape.visibility = View.GONE

            operateMode = 0
            cutoutSeekBar.isEnabled = false
            cutoutView.setDrawMode(true)
            cutoutView.invalidate()
            cutoutView.setOperateMode(operateMode)
            cutoutBgSwitch.visibility = View.VISIBLE
            cutoutShapeView.visibility = View.GONE
            cutoutView.visibility = View.VISIBLE
            updateModeUi(operateMode)
        } else if (id == R.id.editor_cutout_eraser) {
            if (!cutoutView.isReady()) return
            cutoutOperate.visibility = View.VISIBLE
            operateMode = 1
            llCutoutShape.visibility = View.GONE
            cutoutSeekBar.isEnabled = true
            cutoutView.setDrawMode(true)
            cutoutView.invalidate()
            cutoutView.setOperateMode(operateMode)
            cutoutBgSwitch.visibility = View.VISIBLE
            cutoutShapeView.visibility = View.GONE
            cutoutView.visibility = View.VISIBLE
            updateModeUi(operateMode)
        } else if (id == R.id.editor_cutout_repair) {
            if (!cutoutView.isReady()) return
            cutoutOperate.visibility = View.VISIBLE
            operateMode = 3
            llCutoutShape.visibility = View.GONE
            cutoutSeekBar.isEnabled = true
            cutoutView.setDrawMode(true)
            cutoutView.invalidate()
            cutoutBgSwitch.visibility = View.VISIBLE
            cutoutView.setOperateMode(operateMode)
            cutoutShapeView.visibility = View.GONE
            cutoutView.visibility = View.VISIBLE
            updateModeUi(operateMode)
        } else if (id == R.id.editor_cutout_shape) {
            // Shape mode hides the operate panel (keeping its space) and the background switch,
            // and shows the shape view over an invisible cutout view. The current shape path is
            // reloaded only when both indexes are in range; otherwise the shape view keeps its
            // current path.
            if (!cutoutView.isReady()) return
            cutoutOperate.visibility = View.INVISIBLE
            operateMode = 2
            llCutoutShape.visibility = View.VISIBLE
            cutoutBgSwitch.visibility = View.GONE
            cutoutView.setOperateMode(operateMode)
            val titles = titleList
            if (titles != null && titleIndex < titles.size) {
                val title = titles[titleIndex]
                val shapes = title.shapes()
                if (shapes != null && shapeIndex < shapeList.size) {
                    val shape = shapeList[shapeIndex]
                    val shapePath = shape.shapePath()
                    cutoutShapeView.setShapePath(shapePath)
                }
            }
            shapeAdapter!!.setSelectedPosition(shapeIndex)
            updateModeUi(operateMode)
            cutoutShapeView.visibility = View.VISIBLE
            cutoutView.visibility = View.INVISIBLE
        } else if (id == R.id.editor_cutout_cancel) {
            // canSave is false while a save is running, so cancel is ignored until that save
            // finishes.
            if (!canSave!!) return
            showExitDialog()
        } else if (id == R.id.editor_cutout_reset) {
            resetCutout()
        } else if (id == R.id.editor_cutout_ok) {
            // Four guards in order: the view is ready, no save is pending, the progress bar is not
            // showing (loading or saving), and the BitmapLoader click throttle with 500 allows it.
            if (!cutoutView.isReady()) return
            if (!canSave!!) return
            if (cutoutBar.visibility == View.VISIBLE) {
                return
            }
            if (!BitmapLoader.isClickAllowed(500)) {
                return
            }
            isSaving = true
            cutoutBar.visibility = View.VISIBLE
            cutoutView.setSave(true)
            // Shape mode saves from the shape view and other modes from the cutout view. Either
            // way, the progress bar stays up until a finish or end callback hides it.
            if (operateMode == 2) {
                cutoutShapeView.save()
            } else {
                cutoutView.save(true)
            }
            canSave = false
        } else if (id == R.id.editor_cutout_offset_size) {
            // Tapping the offset label switches to the gradient row, and the degree label switches
            // back. isOffsetMode remembers the choice for the next mode change.
            isOffsetMode = false
            llCutoutDegree.visibility = View.VISIBLE
            llCutoutOffset.visibility = View.GONE
        } else if (id == R.id.editor_cutout_degree_size) {
            isOffsetMode = true
            llCutoutDegree.visibility = View.GONE
            llCutoutOffset.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the progress bar and re-enables cancel and OK whatever the outcome; success is not
     * read here.
     */
    override fun onSaveFinished(success: Boolean) {
        super.onSaveFinished(success)
        cutoutBar.visibility = View.GONE
        canSave = true

        if (activity != null && !requireActivity().isFinishing) {
            requireActivity().isDestroyed
        }
    }

    /**
     * Forwards only saves started by OK. The parameter records the saved path, and its last
     * argument is true when the background switch is deselected, matching shouldShowOriginal in
     * onClick.
     */
    override fun onSaveSuccess(bitmap: Bitmap?, path: String?) {
        super.onSaveSuccess(bitmap, path)
        if (isSaving) {
            if (listener != null) {
                listener!!.onCutoutSaved(
                    bitmap,
                    path,
                    cutoutView.createParameter(path, null, false, !cutoutBgSwitch.isSelected)
                )
            }
        }
    }

    /**
     * Builds the parameter without a path, then marks it as a shape cutout that carries shapeInfo.
     * The listener is called even when createParameter returned null, and then it gets a null
     * parameter.
     */
    override fun onShapeSaved(bitmap: Bitmap?, path: String?, shapeInfo: ShapeInfo?) {
        if (isSaving && listener != null) {
            val parameter = cutoutView.createParameter(null, null, false, !cutoutBgSwitch.isSelected)
            if (parameter != null) {
                parameter.setShapeInfo(shapeInfo)
                parameter.setShapeCutout(true)
            }
            listener!!.onCutoutExported(bitmap, path, parameter)
        }
    }

    /**
     * Skips the dismissal when no fragment manager is attached. Any IllegalStateException thrown
     * by the dismissal is logged instead of propagated.
     */
    override fun dismissAllowingStateLoss() {
        try {
            if (fragmentManager == null) {
                Log.e("TAG", "dismiss: $this not associated with a fragment manager.")
            } else {
                super.dismissAllowingStateLoss()
            }
        } catch (e: IllegalStateException) {
            Log.e("tag", "dismissAllowingStateLoss e =" + e.message)
        }
    }

    /**
     * Cancels pending loading coroutines so their main-thread steps do not reach the views after
     * this point. It then releases the cutout view, tells the listener the editor closed, and
     * recycles the source bitmap only when the fragment owns it and it is not already recycled.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        coroutineScope.coroutineContext.cancelChildren()
        cutoutView.release()
        if (listener != null) {
            listener!!.onCutoutClosed()
        }
        if (shouldRecycleBitmap) {
            if (sourceBitmap != null && !sourceBitmap!!.isRecycled()) {
                sourceBitmap!!.recycle()
                sourceBitmap = null
            }
        }
    }

    /**
     * -1 clears the shape strip's selection; position is not used here.
     */
    override fun onShapeReset(position: Int) {
        super.onShapeReset(position)
        shapeAdapter?.setSelectedPosition(-1)
    }

    /**
     * Any history change highlights reset and refreshes the arrows from the new state. undoSize
     * and redoSize are not read.
     */
    override fun onHistoryChanged(state: Int, undoSize: Int, redoSize: Int) {
        super.onHistoryChanged(state, undoSize, redoSize)
        historyState = state
        cutoutReset.isSelected = true
        updateUndoButtons()
    }

    /**
     * Same bookkeeping as onSaveFinished: hides the progress bar and allows cancel and OK again.
     */
    override fun onProcessEnd() {
        cutoutBar.visibility = View.GONE
        canSave = true

        if (activity != null && !requireActivity().isFinishing) {
            requireActivity().isDestroyed
        }
    }

    /**
     * position indexes the flat shapeList. The title index sent along is whatever the scroll
     * listener or onTitleSelected last set, not something worked out from position here.
     */
    override fun onShapeSelected(position: Int) {
        shapeIndex = position
        if (shapeList != null) {
            cutoutView.setShapeTitlePosition(titleIndex)
            cutoutView.setShapePosition(shapeIndex)
            cutoutShapeView.setShapePath(shapeList[position].shapePath())
        }
    }

    /**
     * Jumps to the first shape of the chosen group and selects it. Forward jumps scroll five items
     * past that shape, backward jumps scroll to the shape itself. Example: with starts 0, 8, 15,
     * going from title 0 to title 2 selects 15 and scrolls to 20, and going back to title 1
     * scrolls to 8.
     */
    override fun onTitleSelected(index: Int) {
        // Compared before titleIndex is overwritten, so tapping the current title counts as
        // forward.
        val scrollForward = index >= titleIndex
        titleIndex = index
        shapeIndex = titleList[index].startPosition()
        if (shapeList != null) {
            val title = titleList[index]
            val titleTop = title.startPosition()
            onShapeSelected(titleTop)
            shapeAdapter?.setSelectedPosition(titleTop)
            if (scrollForward) {
                cutoutRecycler.scrollToPosition(titleTop + 5)
            } else {
                cutoutRecycler.scrollToPosition(titleTop)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        isSeeking = true
    }

    /**
     * During a drag, only the touched bar's value is applied, and the brush or offset preview
     * point is shown. Outside a drag, any progress change re-reads all three bars and applies them
     * together, leaving the preview point as it is.
     */
    override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
        if (isSeeking) {
            if (seekBar!!.id == R.id.editor_cutout_seekBar) {
                cutoutView.setShowPoint(true)
                // Same +3 rule as initEditorState, so the label and the brush size always agree.
                paintSize = i.toFloat() + 3
                cutoutView.setPaintSize(paintSize)
                cutoutView.refreshPaint()
                tvPaintSize.text = paintSize.toInt().toString()
            } else if (seekBar.id == R.id.editor_cutout_offset_seekBar) {
                cutoutView.setShowPoint(true)
                val v = -seekBar.progress
                cutoutView.setOffset(DisplayUtils.dpToPx(requireActivity(), v).toFloat())
                tvOffsetSize.text = "" + seekBar.progress
            } else if (seekBar.id == R.id.editor_cutout_degree_seekBar) {
                // Gradient width is progress divided by 3 as an integer, so 0 to 2 give 0 and 30
                // gives 10.
                cutoutView.setGradientWidth(i / 3)
                tvDegreeSize.text = i.toString()
            }
        } else {
            paintSize = cutoutSeekBar.progress.toFloat() + 3
            cutoutView.setPaintSize(paintSize)
            tvPaintSize.text = paintSize.toInt().toString()
            val offsetValue = cutoutOffsetSeekBar.progress
            cutoutView.setOffset(-DisplayUtils.dpToPx(requireActivity(), offsetValue).toFloat())
            tvOffsetSize.text = "" + offsetValue
            val degreeValue = cutoutDegreeSeekBar.progress
            cutoutView.setGradientWidth(degreeValue / 3)
            tvDegreeSize.text = "" + degreeValue
            cutoutView.refreshPaint()
        }
    }

    /**
     * Ends the drag, hides the preview point for the offset and brush bars, and applies the final
     * value again. When the fragment has no activity, an offset release does nothing, because none
     * of the branches match.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        isSeeking = false
        if (seekBar!!.id == R.id.editor_cutout_offset_seekBar && activity != null) {
            cutoutView.setShowPoint(false)
            val value = -seekBar.progress
            cutoutView.setOffset(DisplayUtils.dpToPx(requireActivity(), value).toFloat())
            tvOffsetSize.text = "" + seekBar.progress
        } else if (seekBar.id == R.id.editor_cutout_seekBar) {
            cutoutView.setShowPoint(false)
            cutoutView.refreshPaint()
        } else if (seekBar.id == R.id.editor_cutout_degree_seekBar) {
            cutoutView.setGradientWidth(seekBar.progress / 3)
            tvDegreeSize.text = seekBar.progress.toString()
        }
    }

    /**
     * onCutoutSaved reports a normal save, onCutoutExported a shape-mode save, and onCutoutClosed
     * is sent from onDestroyView.
     */
    interface CutoutListener {
        /**
         * bitmap, path and params may each be null. params is built by the cutout view from the
         * save result and the background switch state.
         */
        fun onCutoutSaved(bitmap: Bitmap?, path: String?, params: CutoutParameter?)
        fun onCutoutExported(bitmap: Bitmap?, path: String?, params: CutoutParameter?)
        fun onCutoutClosed()
    }
}
