/*
 * Runs a mosaic-brush editing panel inside a host editor activity, forwarding brush, eraser,
 * strength and pattern choices to the host's EditorControl. onCreate captures the host, its
 * controller and the current history step's process list. onViewCreated then reads the size
 * arguments, binds the views and wires the adapter, ViewModel and seek bars, in that order. Three
 * built-in patterns are merged with downloaded mosaics from a LiveData query, and tapping an item
 * of style 1 starts a WorkManager download whose progress updates that adapter row. Confirming
 * wraps the controller's strokes in a HistoryStep handed to the host; cancelling, confirming with
 * no strokes, or destroying the fragment hands control back through showTemplates and
 * showFragment.
 */
package com.fenvaro.lib.photos.editor.view

import adapter.MosaicAdapter
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork
import repository.CutoutDataViewModel
import repository.CutoutRepository
import repository.CutoutRepositoryProvider
import app.filter.SketchFilterItem
import editor.history.EditHistory
import editor.history.HistoryStep
import editor.history.SmoothItem
import app.editor.EditorCallback
import app.editor.EditorControl
import app.editor.SelectionListener
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import editor.MediaSource
import poster.Mosaic
import app.imageprocess.ImageProcess
import res.R
import device.navigation.BitmapLoader
import java.io.File
import kotlin.coroutines.CoroutineContext

/**
 * Acts as its own coroutine scope by borrowing the context of the private MainScope, so the launch
 * in observeMosaics runs on the main thread and stops when onDestroy cancels that scope.
 */
class CategoryMosaicFragment : Fragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    SelectionListener, MosaicAdapter.Listener, CoroutineScope {

    /**
     * Bundle keys read by readArguments; when arguments exist but a key is absent, getInt and
     * getFloat return 0, which replaces the field defaults.
     */
    companion object {
        private const val KEY_IMAGE_WIDTH = "key_image_width"
        private const val KEY_IMAGE_HEIGHT = "key_image_height"
        private const val KEY_VIEW_WIDTH = "key_view_width"
        private const val KEY_VIEW_HEIGHT = "key_view_height"
    }

    /**
     * MainScope pairs a SupervisorJob with the main dispatcher, and it is cancelled only in
     * onDestroy.
     */
    private val scope: CoroutineScope = MainScope()

    /**
     * Passed only to the launch in observeMosaics, so an exception while processing or merging
     * mosaics is logged by message instead of propagating.
     */
    private val exceptionHandler =
        CoroutineExceptionHandler { _, throwable ->
            Log.e(tag, "error  =" + throwable.message)
        }

    /**
     * Set only when the activity implements EditorCallback; the other host-derived fields stay
     * null otherwise and most calls on them are null-guarded.
     */
    private var editorHost: EditorCallback? = null
    private var editorControl: EditorControl? = null
    private var mosaicAdapter: MosaicAdapter? = null
    private var requestOptions: RequestOptions? = null
    private var mosaicRepository: CutoutRepository? = null
    private var dataViewModel: CutoutDataViewModel? = null
    private var cornerRadius = 0

    private lateinit var mainLayout: LinearLayoutCompat
    private lateinit var mosaicSeekBar: AppCompatSeekBar
    private lateinit var cancelButton: AppCompatImageButton
    private lateinit var okButton: AppCompatImageButton
    private lateinit var titleText: AppCompatTextView
    private lateinit var brushImage: AppCompatImageView
    private lateinit var eraserImage: AppCompatImageView
    private lateinit var compareImage: AppCompatImageView
    private lateinit var undoButton: AppCompatImageButton
    private lateinit var redoButton: AppCompatImageButton
    private lateinit var mosaicRecycler: RecyclerView
    private lateinit var sizeText: AppCompatTextView
    private lateinit var degreeSeekBar: AppCompatSeekBar
    private lateinit var moreImage: AppCompatImageView

    /**
     * Set by exitEditing and by the confirm button; when true, onDestroy skips its own apply and
     * hand-back.
     */
    private var isFinished = false
    /**
     * Becomes true while a download's work is RUNNING, so the next downloaded-list emission
     * resolves the pending selection instead of rebuilding the adapter list; it is reset after
     * that emission or on failure.
     */
    private var isDownloading = false
    /**
     * Shared scratch value that each MosaicDownloadObserver call overwrites before copying it into
     * its target item.
     */
    private var downloadProgress = 0
    /**
     * Last picked adapter position, restored to the adapter when the brush tool is picked again.
     */
    private var selectedIndex = 0

    private var typeStyle = EditorCallback.ViewMode.DEFAULT
    private var textColor = Color.BLACK
    private var backgroundColor = Color.WHITE
    private var thumbColor = Color.BLACK
    private var progressColor = Color.BLACK
    /**
     * Holds one of the HistoryState constants or another int from the controller;
     * updateUndoRedoState maps it to button states.
     */
    private var historyState = HistoryState.middleState

    /**
     * Decides which of the two seek bars is visible; toggled in onClick.
     */
    private var toolMode = ToolModeConstants.sizeMode
    /**
     * Raw degreeSeekBar progress, sent to setScale on release.
     */
    private var mosaicSize = 10
    /**
     * Value in scaled units produced by BitmapLoader.scaledValue from mosaicSeekBar progress.
     */
    private var degree = 30f

    /**
     * Defaults used only when no arguments bundle exists; readArguments overwrites them.
     */
    private var imageWidth = 720
    private var imageHeight = 1280
    private var viewWidth = 720f
    private var viewHeight = 1280f
    private var cropRect = RectF()

    /**
     * Built-in pattern drawables that become the first items in both lists; the first one also
     * serves as mosaicState.id after a normal list refresh.
     */
    private var sizeOptions = intArrayOf(
        R.drawable.editor_mosaic_default_first,
        R.drawable.editor_mosaic_default_second,
        R.drawable.editor_mosaic_default_third
    )

    /**
     * Layer description passed to setLayer; its position indexes allMosaics.
     */
    private var mosaicState = MediaSource()
    /**
     * Gets filter id MOSAIC in setupMosaicEditor, is reused as the step's gpuParameter, and takes
     * the picked position as its type.
     */
    private var brushSetting = SketchFilterItem()
    /**
     * What the adapter shows; normally the same defaults-then-downloaded sequence as allMosaics,
     * but it is left unchanged while a download is running.
     */
    private val adapterItems: MutableList<Mosaic> = ArrayList()
    /**
     * Defaults followed by the latest downloaded list, rebuilt on every emission; adapter
     * positions index it directly.
     */
    private val allMosaics: MutableList<Mosaic> = ArrayList()
    private val defaultMosaics: MutableList<Mosaic> = ArrayList()
    /**
     * Copied at onCreate from the host's current history step; later set as lastProcessList of
     * each new step.
     */
    private val maskLayers: MutableList<SketchFilterItem> = ArrayList()
    /**
     * Grows by one step per successful confirm and is passed whole to buildItems.
     */
    private val procList: MutableList<HistoryStep> = ArrayList()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Runs before the view exists, so it only collects host state and colours; views are touched
     * later in onViewCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this.activity
        if (activity is EditorCallback) {
            editorHost = activity as EditorCallback
        }

        editorHost?.let {
            typeStyle = it.viewMode
            editorControl = it.shapeHost
            val history = it.editHistory
            if (history != null) {
                val step = history.currentStep
                if (step != null) {
                    maskLayers.addAll(step.processList)
                }
            }
        }

        // The colours change only in WHITE mode, while applyThemeColors applies them in any
        // non-DEFAULT mode, leaving the black and white defaults otherwise.
        if (typeStyle == EditorCallback.ViewMode.WHITE) {
            textColor = activity?.let { ContextCompat.getColor(it, R.color.editor_white_text) }!!
            backgroundColor = activity?.let { ContextCompat.getColor(it, R.color.editor_white_background) }!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_category_mosaic, container, false)
    }

    /**
     * If neither confirm nor cancel finished the session, this repeats exitEditing's apply and
     * hand-back; commit and scope cancellation happen in every case.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isFinished) {
            editorControl?.apply()
            editorHost?.let {
                val tool = it.itemProvider
                if (tool != null) {
                    it.showTemplates(tool.templates, true)
                }
                it.showFragment(this)
            }
        }
        editorControl?.commit()
        scope.cancel()
    }

    /**
     * Host-driven history change, rendered through the same mapping as the undo and redo buttons.
     */
    override fun onSelectionChanged(index: Int) {
        historyState = index
        updateUndoRedoState()
    }

    /**
     * Marks the session finished before handing back, so the later onDestroy does not apply a
     * second time.
     */
    private fun exitEditing() {
        isFinished = true
        editorControl?.apply()
        editorHost?.let {
            val tool = it.itemProvider
            if (tool != null) {
                it.showTemplates(tool.templates, true)
            }
            it.showFragment(this)
        }
    }

    /**
     * Stores the caller's RectF reference, which is assigned as-is to the SmoothItem on confirm.
     */
    fun setCropRect(cropRectF: RectF) {
        cropRect = cropRectF
    }

    /**
     * Needs the lateinit views and viewLifecycleOwner, so it must run after bindViews inside
     * onViewCreated.
     */
    fun setupMosaicEditor() {
        thumbColor = ContextCompat.getColor(requireContext(), R.color.editor_seekbar_thumb)
        progressColor = ContextCompat.getColor(requireContext(), R.color.editor_seekbar_progress)
        degree = BitmapLoader.scaledValue(requireContext(), degree)
        cornerRadius = resources.getDimensionPixelOffset(R.dimen.editor_mosaic_item_radius)
        val size = resources.getDimensionPixelSize(R.dimen.editor_mosaic_item_size)
        // Thumbnails are center-cropped, rounded by cornerRadius and loaded at a fixed square
        // size, without animation.
        requestOptions = RequestOptions.noAnimation()
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(cornerRadius)))
            .override(size, size)

        val layoutManager = LinearLayoutManager(
            requireActivity(),
            LinearLayoutManager.HORIZONTAL, false
        )
        mosaicRecycler.layoutManager = layoutManager
        mosaicAdapter = MosaicAdapter(requireContext(), requestOptions)
        mosaicRecycler.adapter = mosaicAdapter
        mosaicAdapter!!.setListener(this)

        // The repository is used only to re-download damaged or pathless style-2 mosaics.
        mosaicRepository =
            CutoutRepositoryProvider.getInstance(activity).getRepository()
        // Scoped to this fragment, so the query LiveData lives as long as the fragment.
        dataViewModel = ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory.getInstance(
                requireActivity().application
            )
        ).get(CutoutDataViewModel::class.java)

        // The panel opens in brush mode with the undo and redo state taken from the initial
        // historyState.
        brushImage.isSelected = true
        eraserImage.isSelected = false
        updateUndoRedoState()

        brushSetting.filterId = ImageProcess.FilterType.MOSAIC
        // This listener reacts only on release: the raw progress becomes mosaicSize and goes to
        // setScale, while drags are ignored.
        degreeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mosaicSize = seekBar!!.progress
                editorControl?.setScale(mosaicSize.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
        })

        // Starts observing the downloaded list; theme colours are applied after all listeners are
        // wired.
        observeMosaics()
        applyThemeColors()
    }

    /**
     * Returns true only when the controller and host both exist and the controller has at least
     * one stroke. Those strokes, the image and view sizes, the crop rect and the current
     * mosaicState become a SmoothItem inside a new HistoryStep, which is recorded in procList and
     * sent to setEditMode. For example, with arguments 1080×1920 and no strokes drawn, it returns
     * false and confirm falls back to exitEditing.
     */
    private fun applyMosaicProcess(): Boolean {
        editorControl?.let { controller ->
            if (editorHost != null) {
                val strokes = controller.getItems()
                if (strokes.isNotEmpty()) {
                    val step = HistoryStep()
                    step.id = EditHistory.EditTool.MOSAIC
                    step.processList = ArrayList()
                    // The new step's previous list is the same maskLayers object captured in
                    // onCreate, not a copy.
                    step.lastProcessList = maskLayers
                    step.gpuParameter = brushSetting

                    val smooth = SmoothItem()
                    smooth.id = EditHistory.EditTool.MOSAIC
                    smooth.width = imageWidth.toFloat()
                    smooth.height = imageHeight.toFloat()
                    smooth.setPathList(strokes)
                    // The controller's strength, offset and minimum value are stored in the scale
                    // and viewScale fields.
                    smooth.scaleX = controller.getStrength()
                    smooth.scaleY = controller.getOffset()
                    smooth.viewScale = controller.getMinValue()
                    smooth.viewWidth = viewWidth
                    smooth.viewHeight = viewHeight
                    // Gradient width is 10 converted by scaledValue for the current context.
                    smooth.gradientWidth = BitmapLoader.scaledValue(activity, 10f)
                    smooth.position = mosaicState.position
                    smooth.path = mosaicState.path
                    smooth.cropRect = cropRect

                    step.smoothItem = smooth
                    // Each confirm appends here, so buildItems receives every step confirmed
                    // during this fragment's life.
                    procList.add(step)
                    editorHost!!.setEditMode(step)
                    return true
                }
            }
        }
        return false
    }

    /**
     * An empty path is skipped; File.delete reports failure through a return value that is ignored
     * here.
     */
    private fun deleteLocalFile(path: String) {
        if (!TextUtils.isEmpty(path)) {
            val file = File(path)
            file.delete()
        }
    }

    /**
     * Only items in download state 0 start a download; setting the state to 1 first makes repeated
     * taps on the same item no-ops. The observer is bound to viewLifecycleOwner, so updates stop
     * once the view is destroyed.
     */
    private fun startDownload(item: Mosaic, position: Int) {
        if (item.downloadState == 0) {
            item.downloadState = 1
            val liveData = DownLoadSingleFileWork.enqueueSingleFile(requireActivity(), item)
            if (liveData != null) {
                val downloadObserver = MosaicDownloadObserver(item, position)
                liveData.observe(viewLifecycleOwner) { workInfo ->
                    downloadObserver(workInfo)
                }
            }
        }
    }

    /**
     * Overwrites all four sizes whenever an arguments bundle exists, even if some keys are
     * missing.
     */
    private fun readArguments() {
        val args = arguments
        if (args != null) {
            imageWidth = args.getInt(KEY_IMAGE_WIDTH)
            imageHeight = args.getInt(KEY_IMAGE_HEIGHT)
            viewWidth = args.getFloat(KEY_VIEW_WIDTH)
            viewHeight = args.getFloat(KEY_VIEW_HEIGHT)
        }
    }

    /**
     * Binding must finish before setupMosaicEditor and applyThemeColors use these lateinit views.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindViews(root: View) {
        mainLayout = root.findViewById(R.id.editor_mosaic_main)
        cancelButton = root.findViewById(R.id.editor_mosaic_cancel)
        okButton = root.findViewById(R.id.editor_mosaic_ok)
        brushImage = root.findViewById(R.id.editor_mosaic_brush)
        eraserImage = root.findViewById(R.id.editor_mosaic_eraser)
        compareImage = root.findViewById(R.id.editor_mosaic_compare)
        titleText = root.findViewById(R.id.editor_mosaic_title)
        mosaicSeekBar = root.findViewById(R.id.editor_mosaic_seekbar)
        mosaicRecycler = root.findViewById(R.id.editor_mosaic_recycler)

        undoButton = root.findViewById(R.id.editor_mosaic_undo)
        redoButton = root.findViewById(R.id.editor_mosaic_redo)
        sizeText = root.findViewById(R.id.editor_mosaic_size_text)
        degreeSeekBar = root.findViewById(R.id.editor_mosaic_degree_seekbar)
        moreImage = root.findViewById(R.id.editor_mosaic_more)

        cancelButton.setOnClickListener(this)
        okButton.setOnClickListener(this)
        brushImage.setOnClickListener(this)
        eraserImage.setOnClickListener(this)
        mosaicSeekBar.setOnSeekBarChangeListener(this)
        undoButton.setOnClickListener(this)
        redoButton.setOnClickListener(this)
        compareImage.setOnClickListener(this)
        sizeText.setOnClickListener(this)
        moreImage.setOnClickListener(this)

        // Hold-to-compare: pressing calls setEnabledState(true), and releasing or cancelling calls
        // setEnabledState(false). Returning true consumes every touch on this view.
        compareImage.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> editorControl?.setEnabledState(true)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> editorControl?.setEnabledState(false)
                }
                return true
            }
        })
    }

    /**
     * Rebuilds the three defaults each time it is called, with id -1, empty paths and load state
     * 0. Each emission of downloaded mosaics is repaired on a background dispatcher and then
     * merged on the main thread.
     */
    private fun observeMosaics() {
        defaultMosaics.clear()
        for (index in sizeOptions.indices) {
            val item = Mosaic(-1L, "", "")
            item.resId = sizeOptions[index]
            item.loadState = 0
            defaultMosaics.add(item)
        }

        dataViewModel!!.queryMosaicDownLoadedLiveData().observe(viewLifecycleOwner) { downloaded ->
            launch(exceptionHandler) {
                // Item fields are changed off the main thread before the adapter or either list
                // sees them.
                withContext(Dispatchers.Default) {
                    processLoadedMosaics(downloaded)
                }
                withContext(Dispatchers.Main) {
                    // During a download the adapter list is kept so row positions stay stable, but
                    // allMosaics is always rebuilt.
                    if (!isDownloading) {
                        adapterItems.clear()
                        adapterItems.addAll(defaultMosaics)
                        adapterItems.addAll(downloaded)
                    }
                    allMosaics.clear()
                    allMosaics.addAll(defaultMosaics)
                    allMosaics.addAll(downloaded)
                    if (isDownloading) {
                        // Example: 3 defaults plus 2 downloaded give a size of 5, so a pending
                        // position of 4 takes allMosaics[4].localPath as the layer path; a
                        // position of 5 or more is skipped.
                        if (mosaicState.position < allMosaics.size) {
                            selectedIndex = mosaicState.position
                            val item = allMosaics[mosaicState.position]
                            mosaicState.path = item.localPath
                            editorControl!!.setLayer(mosaicState, false)
                        }
                        isDownloading = false
                    } else {
                        // A normal refresh pushes the list to the adapter and resets the layer id
                        // to the first built-in drawable before sending the current degree.
                        mosaicAdapter!!.setItems(adapterItems)
                        editorControl?.let {
                            mosaicState.id = sizeOptions[0]
                            it.setValue(degree, true)
                            it.setVisibleState(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles only style-2 items. A local file that is missing or smaller than 1000 bytes is
     * deleted, its path cleared and its states reset to 0 and 1 before a re-download on a new
     * thread; an empty path gets the same reset and re-download. Example: an 800-byte file is
     * deleted, localPath becomes an empty string and downloadMosaic runs.
     */
    private fun processLoadedMosaics(items: List<Mosaic>) {
        for (item in items) {
            if (item.style == 2) {
                if (!TextUtils.isEmpty(item.localPath)) {
                    val file = File(item.localPath)
                    if (!file.exists() || file.length() < 1000) {
                        item.loadState = 1
                        item.downloadProgress = 0
                        item.downloadState = 0
                        if (!file.exists() || file.length() < 1000) {
                            file.delete()
                        }
                        item.localPath = ""
                        Thread {
                            mosaicRepository?.downloadMosaic(item)
                        }.start()
                    }
                } else {
                    item.loadState = 1
                    item.downloadProgress = 0
                    item.downloadState = 0
                    deleteLocalFile(item.localPath)
                    Thread {
                        mosaicRepository?.downloadMosaic(item)
                    }.start()
                }
            }
        }
    }

    /**
     * SRC_ATOP recolours the thumb and progress drawables while keeping their shapes.
     */
    private fun tintSeekBar(bar: SeekBar) {
        bar.thumb?.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP)
        bar.progressDrawable?.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * startState enables only redo, endState only undo, middleState neither, and any other value
     * enables both.
     */
    private fun updateUndoRedoState() {
        when (historyState) {
            HistoryState.endState -> {
                undoButton.isEnabled = true
                redoButton.isEnabled = false
            }
            HistoryState.startState -> {
                undoButton.isEnabled = false
                redoButton.isEnabled = true
            }
            HistoryState.middleState -> {
                undoButton.isEnabled = false
                redoButton.isEnabled = false
            }
            else -> {
                undoButton.isEnabled = true
                redoButton.isEnabled = true
            }
        }
    }

    /**
     * Does nothing in DEFAULT mode; only mosaicSeekBar is tinted, not degreeSeekBar.
     */
    private fun applyThemeColors() {
        if (typeStyle != EditorCallback.ViewMode.DEFAULT) {
            mainLayout.setBackgroundColor(backgroundColor)
            sizeText.setTextColor(textColor)
            tintSeekBar(mosaicSeekBar)
            brushImage.setColorFilter(textColor)
            eraserImage.setColorFilter(textColor)
            cancelButton.setColorFilter(textColor)
            okButton.setColorFilter(textColor)
            titleText.setTextColor(textColor)
            compareImage.setImageResource(R.mipmap.editor_compare_white)
            undoButton.setImageResource(R.drawable.editor_undo_white)
            redoButton.setImageResource(R.drawable.editor_redo_white)
        }
    }

    /**
     * Order matters: the arguments set the sizes, bindViews fills the lateinit fields, and setup
     * uses both.
     */
    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        readArguments()
        bindViews(root)
        setupMosaicEditor()
    }

    /**
     * Dispatches by view id; the size text and the more icon share one toggle branch.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.editor_mosaic_brush) {
            brushImage.isSelected = true
            eraserImage.isSelected = false
            // Going back to the brush restores the last picked item in the adapter.
            mosaicAdapter!!.setSelectedPosition(selectedIndex)
            editorControl?.reset()
        } else if (id == R.id.editor_mosaic_eraser) {
            brushImage.isSelected = false
            eraserImage.isSelected = true
            // Position -1 clears the adapter selection while erasing.
            mosaicAdapter!!.setSelectedPosition(-1)
            editorControl?.dismiss()
        } else if (id == R.id.editor_mosaic_ok) {
            // isFinished is set before anything else so onDestroy will not apply again; the
            // controller is locked and unlocked again only when there is nothing to save.
            isFinished = true
            editorControl?.setLocked(true)
            if (applyMosaicProcess()) {
                editorHost?.let {
                    val tool = it.itemProvider
                    if (tool != null) {
                        // Rebuilds the host's filter items from every step confirmed so far.
                        it.showFilters(tool.buildItems(procList, true, false))
                    }
                }
                editorControl?.refresh()
            } else {
                editorControl?.setLocked(false)
                exitEditing()
            }
        } else if (id == R.id.editor_mosaic_cancel) {
            exitEditing()
        } else if (id == R.id.editor_mosaic_undo) {
            // The controller's count (its undo step) is read as a HistoryState value.
            historyState = editorControl!!.getCount()
            updateUndoRedoState()
        } else if (id == R.id.editor_mosaic_redo) {
            // The controller's selected index is read as a HistoryState value, mirroring the undo
            // branch.
            historyState = editorControl!!.getSelectedIndex()
            updateUndoRedoState()
        } else if (id == R.id.editor_mosaic_more || id == R.id.editor_mosaic_size_text) {
            // Swaps between the strength bar and the degree bar and retitles the label to match.
            if (toolMode == ToolModeConstants.sizeMode) {
                mosaicSeekBar.visibility = View.GONE
                degreeSeekBar.visibility = View.VISIBLE
                sizeText.setText(R.string.editor_mosaic_degree)
                toolMode = ToolModeConstants.degreeMode
            } else {
                mosaicSeekBar.visibility = View.VISIBLE
                degreeSeekBar.visibility = View.GONE
                sizeText.setText(R.string.editor_mosaic_size)
                toolMode = ToolModeConstants.sizeMode
            }
        }
    }

    /**
     * Only user drags count: progress is scaled and sent with false during the drag, and
     * onStopTrackingTouch sends the final value with true.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            degree = BitmapLoader.scaledValue(
                requireContext(),
                seekBar!!.progress.toFloat()
            )
            editorControl!!.setValue(degree, false)
        }
    }

    override fun onStartTrackingTouch(bar: SeekBar) {}

    /**
     * Final value on release, which unlike the drag updates is passed with true.
     */
    override fun onStopTrackingTouch(bar: SeekBar) {
        degree = BitmapLoader.scaledValue(
            requireContext(),
            bar.progress.toFloat()
        )
        editorControl!!.setValue(degree, true)
    }

    /**
     * The position indexes both lists; when they disagree on style, the adapter row is refreshed
     * from allMosaics. Picking any item also switches back to the brush.
     */
    override fun onMosaicSelected(position: Int) {
        selectedIndex = position
        val selectedItem: Mosaic = allMosaics[position]
        val adapterItem: Mosaic = adapterItems[position]
        if (selectedItem.style != adapterItem.style) {
            mosaicAdapter!!.updateItem(selectedItem, position)
        }
        if (!brushImage.isSelected) {
            brushImage.isSelected = true
            eraserImage.isSelected = false
            editorControl?.reset()
        }
        mosaicState.position = position
        // Style 1 items are downloaded first, and their layer is set later by observeMosaics once
        // isDownloading is set.
        if (selectedItem.style == 1) {
            startDownload(selectedItem, position)
        } else {
            editorControl?.let {
                // Positive ids use the brush parameters, with the position as type. The defaults
                // have id -1 and an empty localPath, so they end with an empty path; for example,
                // tapping position 0 sets the path to an empty string and calls setLayer.
                if (selectedItem.id > 0) {
                    brushSetting.type = position.toFloat()
                    mosaicState.path = ""
                    mosaicState.id = selectedItem.id.toInt()
                    mosaicState.parameter = brushSetting
                } else if (!TextUtils.isEmpty(selectedItem.localPath)) {
                    mosaicState.path = selectedItem.localPath
                } else {
                    mosaicState.path = ""
                }
                it.setLayer(mosaicState, false)
            }
        }
    }

    /**
     * Returns the first entry in allMosaics with an equal download path, or the given item when
     * none matches.
     */
    private fun findMatchingMosaic(item: Mosaic): Mosaic {
        for (candidate in allMosaics) {
            if (candidate.downloadPath == item.downloadPath) {
                return candidate
            }
        }
        return item
    }

    /**
     * One instance per started download, tied to the item and the adapter row that started it.
     */
    private inner class MosaicDownloadObserver(
        private val target: Mosaic,
        private val index: Int
    ) {
        /**
         * Progress starts from target.progress. States other than RUNNING, SUCCEEDED and FAILED
         * keep that value, yet they still write downloadProgress and refresh the adapter row.
         */
        operator fun invoke(workInfo: WorkInfo) {
            downloadProgress = target.progress
            when (workInfo.state) {
                WorkInfo.State.RUNNING -> {
                    isDownloading = true
                    // Progress is read from the work's progress data under this key, defaulting to
                    // 0.
                    downloadProgress = workInfo.progress.getInt("key-download-progress", 0)
                    target.downloadState = 1
                }
                WorkInfo.State.SUCCEEDED -> {
                    downloadProgress = 100
                    target.loadState = 0
                    target.downloadState = 2
                    // The refreshed row takes the allMosaics entry with the same download path,
                    // and adapterItems is realigned with allMosaics.
                    val match = findMatchingMosaic(target)
                    adapterItems.clear()
                    adapterItems.addAll(allMosaics)
                    mosaicAdapter!!.updateItem(match, index)
                }
                WorkInfo.State.FAILED -> {
                    isDownloading = false
                    target.downloadState = 0
                    target.loadState = 1
                    target.downloadProgress = 0
                    downloadProgress = 0
                    Toast.makeText(activity, "Download failed ", Toast.LENGTH_SHORT).show()
                }
                else -> {}
            }
            // Runs for every state, so each WorkInfo update rewrites the item's progress and
            // redraws its row.
            target.downloadProgress = downloadProgress
            mosaicAdapter!!.updateItem(target, index)
        }
    }

    /**
     * Used only as a holder for int constants compared against historyState.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class HistoryState {
        companion object {
            val startState = 1
            val endState = 2
            val middleState = 3
        }
    }

    /**
     * Used only as a holder for int constants compared against toolMode.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ToolModeConstants {
        companion object {
            val sizeMode = 0
            val degreeMode = 1
        }
    }
}
