/*
 * Shows a full-screen dialog that places a cutout image over a chosen backdrop and lets the user
 * style the cutout before exporting it. The backdrop can be a hot or grouped stencil with a cover
 * overlay, a downloadable background picture, a solid or absorbed color, or an image from the
 * picker. On view creation the fragment reads the image path, binds views, and builds an editor
 * session whose layers are, in order, background, cutout and cover; titles and stroke presets load
 * off the main thread. Stencil and background rows come from the view model as LiveData. Tapping a
 * row that is not downloaded starts a WorkManager job whose state is mirrored into the row, and
 * the selected row is applied once a refreshed list shows the file. Shared fields (tab, slider
 * mode, absorb flag, stroke index) decide where color and slider input goes, and saving renders
 * the editor, hands the uri to CutoutListener and dismisses.
 */
package com.fenvaro.lib.photos.editor.view

import editor.adapter.PhotoAdapter
import editor.adapter.BrushColorAdapter
import editor.adapter.StencilAdapter
import editor.adapter.StrokeAdapter
import editor.adapter.TitleAdapter
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork
import com.fenvaro.lib.photos.editor.FinalEditorShow
import com.fenvaro.lib.photos.editor.R
import com.fenvaro.lib.photos.editor.widget.CircleImageView
import com.fenvaro.lib.photos.editor.widget.EditorView
import app.editor.EditorCallback
import repository.CutoutDataViewModel
import repository.CutoutRepository
import repository.CutoutRepositoryProvider
import app.resources.EditorSession
import app.image.ImageSource
import app.request.BackgroundRequest
import device.DeviceUtils
import app.cutout.sticker.CutoutStickerElement
import common.util.BitmapConsumer
import common.util.EditorImage
import common.util.LayerManager
import poster.CutoutBackground
import poster.CutoutStencil
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.layer.CoverLayer
import app.layer.CutoutImageLayer
import app.layer.BackgroundLayer
import editor.BackgroundItem
import editor.ColorItem
import editor.ItemInfo
import net.fenvaro.android.xmlparser.application.AbstractApplication
import picker.PickerProvider
import common.request.Request
import requests.RequestListener
import requests.RequestQueue
import tasks.RequestRunner
import tasks.SaveRequest
import device.navigation.BitmapLoader
import device.navigation.StrokeConfig
import app.resources.ArrayResIds
import device.navigation.DeviceConfig

/**
 * Acts as listener for its own adapters, the click targets, the seek bar and the cutout layer, so
 * most user actions arrive as overrides below and work on the shared fields. Coroutines started
 * through the MainScope delegate run on the main thread and are cancelled in onDestroy.
 */
class CutoutBackgroundFragment : DialogFragment(), View.OnLayoutChangeListener,
    TitleAdapter.OnTitleListener, StencilAdapter.OnStencilListener, View.OnClickListener,
    PhotoAdapter.OnItemChangedListener, CutoutImageLayer.Listener,
    BrushColorAdapter.ColorChangeListener, SeekBar.OnSeekBarChangeListener,
    StrokeAdapter.OnStrokeSelectedListener, CoroutineScope by MainScope() {
    private val fragmentTag = "backgroundFragment"
    /**
     * Request code given to the image picker by the custom image button; the chosen uris come back
     * in onActivityResult under keySelectUris.
     */
    private val requestCodeSelectImage = 171
    private val keySelectUris = "key-select-uris"
    private lateinit var titleRecycler: RecyclerView
    private lateinit var editorView: EditorView
    private lateinit var cutoutContainer: FrameLayout
    private lateinit var backgroundRecycler: RecyclerView
    private lateinit var stencilRecycler: RecyclerView
    private lateinit var llCutoutBackgroundColor: LinearLayoutCompat
    private lateinit var llCutoutBackgroundTitle: LinearLayoutCompat
    private lateinit var backgroundNull: AppCompatImageView
    private lateinit var backgroundCustomImage: AppCompatImageView
    private lateinit var backgroundCustomColor: AppCompatImageView
    private lateinit var backgroundAbsorbColor: CircleImageView
    private lateinit var backgroundRecyclerColor: RecyclerView
    private lateinit var backgroundCancel: AppCompatImageButton
    private lateinit var backgroundBackground: AppCompatTextView
    private lateinit var backgroundStroke: AppCompatTextView
    private lateinit var backgroundOk: AppCompatImageButton
    private lateinit var transparencySeekbar: AppCompatSeekBar
    private lateinit var seekbarTitle: AppCompatTextView
    private lateinit var recyclerStroke: RecyclerView
    private lateinit var strokeColorRecycler: RecyclerView
    private lateinit var backgroundProgressBar: ProgressBar
    private lateinit var cutoutBackgroundMain: ConstraintLayout
    private lateinit var llCutoutBackgroundStencil: LinearLayoutCompat
    private lateinit var llCutoutBackgroundBottom: LinearLayoutCompat
    private var strokeAdapter: StrokeAdapter? = null
    private var strokeColorAdapter: BrushColorAdapter? = null
    private var backgroundAdapter: PhotoAdapter? = null
    private var stencilAdapter: StencilAdapter? = null
    private var titleAdapter: TitleAdapter? = null
    private var backgroundColorAdapter: BrushColorAdapter? = null
    private var items: MutableList<Any> = ArrayList()
    /**
     * Title entries built in loadData by pairing titleNames[i] with titleTypes[i]; onTitleSelected
     * indexes this list by adapter position, so it needs loadData to have finished.
     */
    private var titles: MutableList<ItemInfo> = ArrayList()
    /**
     * Backing lists for PhotoAdapter and StencilAdapter created in initData; the observers clear
     * and refill these same list objects rather than assigning new ones.
     */
    private var backgrounds: MutableList<CutoutBackground> = ArrayList()
    private var stencils: MutableList<CutoutStencil> = ArrayList()
    /**
     * Stroke presets from StrokeConfig, filled by loadData on the IO dispatcher. applyStencil,
     * setStrokeColor, onStrokeSelected and onItemReleased index into it, so those paths expect it
     * to be filled.
     */
    private var strokeItems: MutableList<BackgroundItem> = ArrayList()
    private var dataViewModel: CutoutDataViewModel? = null
    private var cutoutRepository: CutoutRepository? = null
    /**
     * String resource ids of the titles, taken from DeviceConfig in initData; loadData passes each
     * to getString.
     */
    private var titleNames: IntArray? = null
    private var titleTypes: IntArray? = null
    /**
     * Editor session created in initData; its LayerManager holds all three layers and editorView
     * draws from it.
     */
    private var editor: EditorSession? = null
    private var saveEditor: EditorSession? = null
    private var layerManager: LayerManager? = null
    /**
     * Width-to-height ratio of the canvas. The default 0.5625 equals defaultWidth / defaultHeight,
     * 720 / 1280. Stencils and backgrounds replace it with their own width / height, and the value
     * is sent to CutoutListener with the saved uri.
     */
    private var ratio = 0.5625f
    /**
     * Canvas width handed to the cutout layer when loadCutoutImage creates it.
     */
    private var imageSize = 1080
    private var deviceLevel = 3
    private val defaultWidth = 720
    private val defaultHeight = 1280
    private var imagePath: String? = null
    /**
     * Progress value shared by both download observers; each WorkInfo update writes it into the
     * row being downloaded, so it holds whatever the most recent update set.
     */
    private var downloadProgress = 0
    /**
     * Set while a WorkInfo reports RUNNING. The list observers and refreshStencils clear it and
     * apply the selected row once a refreshed list shows the download, as long as that row is no
     * longer at downloadState 1.
     */
    private var isDownloading = false
    /**
     * Adapter position of the last tapped stencil or background, reset to -1 when a palette color
     * is chosen; read when a refreshed list arrives to find the row to apply.
     */
    private var selectedPosition = -1
    /**
     * Name of the current title. The update-only branches of the observers ignore lists whose
     * first row belongs to another group.
     */
    private var currentGroupName: String = ""
    /**
     * True while the hot query owns the stencil list. Observers attached by loadStencils for the
     * other mode check it and drop their results, so only one query fills stencils at a time.
     */
    private var isHotStencil = false
    /**
     * File name of the applied stencil or background. indexOfFileName uses it to restore the
     * highlight after a reload, and clearSelection empties it.
     */
    private var selectedFileName: String = ""
    private var currentTitle: ItemInfo? = null
    /**
     * Set by onTitleSelected so that the next observer result replaces the list outright instead
     * of taking the update-only path; the observers reset it after handling a result.
     */
    private var isTitleChanged = false
    /**
     * File name of the row most recently passed to a download; containsDownloadingBackground and
     * containsDownloadingStencil match refreshed lists against it.
     */
    private var downloadingFileName: String = ""
    /**
     * True while updateSeekBar sets max and progress, so onProgressChanged does not write those
     * programmatic values back into the selected element.
     */
    private var isUpdatingSeekBar = false
    /**
     * Index into strokeItems of the chosen stroke preset. Preset 0 hides the stroke color row and
     * puts the slider on transparency; any other preset puts it on stroke width.
     */
    private var strokeIndex = 0
    /**
     * Together with replacedElement, carries a replacement from onItemReleased to onAvailable;
     * onAvailable acts only while both are set and then clears them.
     */
    private var isReplacing = false
    private var replacedElement: CutoutStickerElement? = null
    /**
     * Last color reported by onPageChanged; the absorb button applies it at once to the stroke or
     * the background.
     */
    private var absorbColor = Color.BLACK
    /**
     * Last absorbed colors per tab; the tab buttons show them in the absorb circle when the layer
     * or element has no color of its own to show.
     */
    private var backgroundPickedColor = Color.BLACK
    private var strokePickedColor = Color.BLACK
    private var savePath: String = ""
    private var exportOptions: EditorImage? = null
    /**
     * Threshold on the editor's longer side that picks the export path in save.
     */
    private var maxExportSize = 1920
    /**
     * True from the absorb button until onAbsorbChanged runs; only while it is set does
     * onAbsorbChanged take the layer out of absorb mode and unlock it.
     */
    private var isAbsorbing = false
    private var controller: EditorCallback? = null
    /**
     * Theme colors used in non-default view modes; onCreate overwrites all four for WHITE mode
     * before the views are painted.
     */
    private var iconColor = Color.BLACK
    private var backgroundColor = Color.WHITE
    private var thumbColor = Color.BLACK
    private var progressColor = Color.BLACK
    /**
     * tabType decides whether color callbacks target the background layer or the selected
     * element's stroke; seekBarType picks the slider's meaning and range; backgroundType records
     * what is currently behind the cutout.
     */
    private var tabType = TabType.BACKGROUND
    private var seekBarType = ColorMode.TRANSPARENT
    private var backgroundType = BackgroundType.NONE
    private var titleType = TitleType.STENCIL
    private var imageLayer: BackgroundLayer? = null
    private var cutoutLayer: CutoutImageLayer? = null
    /**
     * Last custom color from the popup, passed back to ColorPopupWindow so it opens on that color.
     */
    private var selectedColorItem: ColorItem? = null
    private var typeStyle: EditorCallback.ViewMode = EditorCallback.ViewMode.DEFAULT
    private var coverLayer: CoverLayer? = null
    /**
     * Created on the first picture load and reused for every later load request; see
     * executeRequest.
     */
    private var requestQueue: RequestQueue? = null
    private var requestRunner: RequestRunner? = null
    private var glideRequest: RequestBuilder<*>? = null
    private var cutoutListener: CutoutListener? = null
    private var loadStartTime: Long = 0
    /**
     * Logs failures thrown inside the loadData coroutine under fragmentTag.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(fragmentTag, throwable.toString())
    }
    /**
     * One instance serves as listener and result consumer for every SaveRequest started by save.
     */
    private var processCallback = ProcessCallback()

    private fun startImagePicker(requestCode: Int) {
        // Launches the shared picker for this fragment; results return through onActivityResult.
        PickerProvider.get().launcher.launch(null, this, requestCode, 1)
    }

    /**
     * Puts a downloaded background picture behind the cutout and hides the cover, since
     * backgrounds have no overlay. The ratio follows the picture, with a height of 0 falling back
     * to 0.5625; for example 1920 × 1080 gives 1.78. The picture loads from localPath and the
     * cutout is then reset. With imageLayer null only the name, type and cover visibility change.
     */
    private fun applyBackground(cutoutBackground: CutoutBackground) {
        selectedFileName = cutoutBackground.fileName
        backgroundType = BackgroundType.BACKGROUND
        setCoverVisible(false)
        if (imageLayer != null) {
            ratio = if (cutoutBackground.height == 0) 0.5625f else cutoutBackground.width * 1.0f / cutoutBackground.height
            editorView.setRadio(ratio)
            val request = imageLayer!!.loadFromPath(cutoutBackground.localPath)
            executeRequest(request)
            cutoutLayer?.reset(true)
        }
    }

    /**
     * Shows a stencil: its background image loads into imageLayer and its cover into coverLayer,
     * which is created and added to the layer manager if missing. The cutout is reset or moved to
     * cutoutX, cutoutY, then styled with the stencil's stroke preset. strokeIndex must be a valid
     * strokeItems index, and a non-empty strokeColor must be a string Color.parseColor accepts, or
     * it throws. The color is written into the shared strokeItems entry, so that preset keeps it
     * afterwards.
     */
    private fun applyStencil(cutoutStencil: CutoutStencil) {
        selectedFileName = cutoutStencil.fileName
        backgroundType = BackgroundType.STENCIL
        if (imageLayer != null && layerManager != null) {
            setCoverVisible(true)
            ratio = cutoutStencil.width * 1.0f / cutoutStencil.height
            editorView.setRadio(ratio)
            val request = imageLayer!!.loadFromPath(cutoutStencil.cutoutBackgroundLocalPath)
            executeRequest(request)
            if (coverLayer == null) {
                val layer = CoverLayer(requireContext(), editor)
                coverLayer = layer
                val requestCover = layer.loadCover(cutoutStencil.cutoutCoverLocalPath)
                executeRequest(requestCover)
                layerManager!!.addLayer(coverLayer)
            } else {
                val requestCover = coverLayer!!.loadCover(cutoutStencil.cutoutCoverLocalPath)
                executeRequest(requestCover)
            }
            if (cutoutLayer != null) {
                if (cutoutStencil.isDefaultPosition) {
                    cutoutLayer!!.reset(true)
                } else {
                    cutoutLayer!!.applyStencilPosition(cutoutStencil, cutoutStencil.cutoutX, cutoutStencil.cutoutY)
                }
                val index = cutoutStencil.strokeIndex
                val item = strokeItems[index]
                if (!TextUtils.isEmpty(cutoutStencil.strokeColor)) {
                    item.setStrokeColor(Color.parseColor(cutoutStencil.strokeColor))
                }
                cutoutLayer!!.applyStyle(item, index)
            }
        }
    }

    /**
     * Colors thumb and track with SRC_ATOP filters, so the drawables keep their shapes and take
     * the theme's thumb and progress colors.
     */
    private fun tintSeekBar(bar: SeekBar) {
        val thumb = bar.thumb
        thumb.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(thumbColor, BlendModeCompat.SRC_ATOP)
        bar.progressDrawable.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(progressColor, BlendModeCompat.SRC_ATOP)
    }

    /**
     * Recolors the selected element's stroke from a palette tap. The style is copied into a fresh
     * BackgroundItem from strokeItems[strokeIndex], so the shared preset keeps its own color; the
     * later setCustom(false) overrides the custom flag copied first. The element must be in state
     * 8 or the layer in select mode 1; otherwise a toast asks the user to select one. Position 0
     * picks the transparency mode and other positions stroke width, but the slider is redrawn only
     * by the next updateSeekBar call.
     */
    private fun setStrokeColor(color: Int, colorString: String, position: Int) {
        if (cutoutLayer != null) {
            seekBarType = if (position == 0) ColorMode.TRANSPARENT else ColorMode.STROKE_WIDTH
            val item = strokeItems[strokeIndex]
            val element = cutoutLayer!!.getSelected()
            if (element != null && (element.getState() == 8 || cutoutLayer!!.getSelectMode() == 1)) {
                val newItem = BackgroundItem()
                newItem.setCustom(item.isCustom())
                newItem.setSelected(false)
                newItem.setStrokeType(item.getStrokeType())
                newItem.setIndex(item.getIndex())
                newItem.setStrokeLevel(item.getStrokeLevel())
                newItem.setDash(item.isDash())
                newItem.setPaintStyle(item.getPaintStyle())
                newItem.setKeepRatio(item.isKeepRatio())
                newItem.setLocked(item.isLocked())
                newItem.setIconId(item.getIconId())
                newItem.setStrokeColor(color)
                newItem.setColorName(colorString)
                newItem.setStrokePosition(position)
                newItem.setCustom(false)
                element.applyStyle(newItem)
                strokeColorAdapter!!.setSelectedIndex(position)
                return
            }
            Toast.makeText(requireContext(), resources.getString(R.string.photo_collage_please_select), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Repaints only in non-default view modes; in DEFAULT the layout's own colors stay. The
     * background tab is painted as selected because tabType starts as BACKGROUND.
     */
    private fun applyTheme() {
        if (typeStyle != EditorCallback.ViewMode.DEFAULT) {
            cutoutBackgroundMain.setBackgroundColor(backgroundColor)
            cutoutContainer.setBackgroundColor(backgroundColor)
            seekbarTitle.setTextColor(iconColor)
            tintSeekBar(transparencySeekbar)
            llCutoutBackgroundStencil.setBackgroundColor(backgroundColor)
            backgroundNull.setColorFilter(iconColor)
            llCutoutBackgroundBottom.setBackgroundColor(backgroundColor)
            backgroundCancel.setColorFilter(iconColor)
            backgroundOk.setColorFilter(iconColor)
            backgroundCustomImage.setColorFilter(iconColor)
            setTabTextColor(backgroundBackground, true)
            setTabTextColor(backgroundStroke, false)
        }
    }

    /**
     * Opens the custom color popup anchored to the cancel button. On the background tab a color
     * fills imageLayer and clears the palette highlight. On the stroke tab it edits the selected
     * element's config in place and marks it custom, but only when the element is in state 8 or
     * the layer in select mode 1. Confirming clears the stencil and background highlights.
     */
    private fun showColorPicker() {
        val colorPicker = ColorPopupWindow(requireActivity(), selectedColorItem, typeStyle)
        colorPicker.setListener(object : ColorPopupWindow.ColorPickListener {
            override fun onColorChanged(color: Int, colorItem: ColorItem) {
                when (tabType) {
                    TabType.BACKGROUND -> {
                        selectedColorItem = colorItem
                        backgroundColorAdapter!!.setSelectedIndex(-1)
                        imageLayer?.setColor(color)
                    }
                    TabType.STROKE -> {
                        val colorString = DeviceConfig.toHexColor(color)
                        val element = cutoutLayer!!.getSelected()
                        if (element != null && !TextUtils.isEmpty(colorString)) {
                            if (element.getState() != 8 && cutoutLayer!!.getSelectMode() != 1) {
                                return
                            }
                            val item = element.getConfig()
                            item.setStrokeColor(color)
                            item.setSelected(false)
                            item.setColorName(colorString)
                            item.setCustom(true)
                            element.setPickColor(false)
                            element.applyStyle(item)
                        }
                    }
                }
            }

            override fun onConfirm(color: Int) {
                clearSelection()
            }
        })
        colorPicker.showAt(backgroundCancel)
    }

    /**
     * Does nothing until a cover layer exists; initLayers creates one, so after view setup the
     * call always reaches the layer.
     */
    private fun setCoverVisible(visible: Boolean) {
        val layer = coverLayer
        if (layer != null) {
            if (visible) {
                layer.setVisibility(View.VISIBLE)
            } else {
                layer.setVisibility(View.INVISIBLE)
            }
        }
    }

    /**
     * Observes the background rows of a group; each call attaches another observer tied to the
     * view lifecycle. The first result after a title change, or while the list is empty, replaces
     * the list and restores the highlight by file name. Later results are taken only if their
     * first row belongs to currentGroupName, so this branch relies on a non-empty result. When the
     * downloading file appears, isDownloading is cleared and the selected row is applied unless it
     * is still at downloadState 1.
     */
    private fun loadBackgrounds(groupName: String) {
        val data = dataViewModel!!.queryCutoutBackgroundByGroupId(groupName)
        data.observe(viewLifecycleOwner) { list: List<CutoutBackground>? ->
            if (list != null) {
                if (backgrounds.size != 0 && !isTitleChanged) {
                    if (list[0].groupName.equals(currentGroupName)) {
                        checkBackgroundFiles(list)
                        backgrounds.clear()
                        backgrounds.addAll(list)
                        backgroundAdapter!!.setItems(backgrounds)
                        if (containsDownloadingBackground(backgrounds)) {
                            isDownloading = false
                            if (selectedPosition >= 0 && selectedPosition < backgrounds.size) {
                                val cutoutBackground = backgrounds[selectedPosition]
                                if (cutoutBackground.downloadState != 1) {
                                    applyBackground(cutoutBackground)
                                }
                            }
                        }
                    }
                } else {
                    checkBackgroundFiles(list)
                    backgrounds.clear()
                    backgrounds.addAll(list)
                    backgroundAdapter!!.setItems(backgrounds)
                    backgroundAdapter!!.setSelectedIndex(indexOfFileName(selectedFileName))
                }
            }
            isTitleChanged = false
        }
    }

    // Marks downloaded backgrounds whose local file is gone as not downloaded again
    private fun checkBackgroundFiles(list: List<CutoutBackground>) {
        val size = list.size
        for (i in 0 until size) {
            val cutoutBackground = list[i]
            // Only rows at downloadState 2 are checked; an empty localPath is handled like a
            // missing file and gets the same reset to state 1, progress 0, status 0.
            if (cutoutBackground.downloadState == 2) {
                if (!TextUtils.isEmpty(cutoutBackground.localPath)) {
                    if (!File(cutoutBackground.localPath).exists()) {
                        cutoutBackground.setDownloadState(1)
                        cutoutBackground.setDownloadProgress(0)
                        cutoutBackground.setStatus(0)
                        // The repository write runs on a plain thread so the observer callback,
                        // which LiveData delivers on the main thread, does not perform it; the row
                        // is already changed in memory for the list shown now.
                        Thread { cutoutRepository?.updateCutoutBackground(cutoutBackground) }.start()
                    }
                } else {
                    cutoutBackground.setDownloadState(1)
                    cutoutBackground.setDownloadProgress(0)
                    cutoutBackground.setStatus(0)
                    Thread { cutoutRepository?.updateCutoutBackground(cutoutBackground) }.start()
                }
            }
        }
    }

    // Marks downloaded stencils with missing or empty files as not downloaded again
    private fun checkStencilFiles(list: List<CutoutStencil>) {
        val size = list.size
        for (i in 0 until size) {
            val cutoutStencil = list[i]
            // A row at downloadState 2 needs all three local paths non-empty and the three files
            // present on disk to stay as it is.
            if (cutoutStencil.downloadState == 2) {
                if (!TextUtils.isEmpty(cutoutStencil.cutoutCoverLocalPath)
                    && !TextUtils.isEmpty(cutoutStencil.cutoutBackgroundLocalPath)
                    && !TextUtils.isEmpty(cutoutStencil.cutoutThumbLocalPath)
                ) {
                    val coverFile = File(cutoutStencil.cutoutCoverLocalPath)
                    val backgroundFile = File(cutoutStencil.cutoutBackgroundLocalPath)
                    val thumbFile = File(cutoutStencil.cutoutThumbLocalPath)
                    if (!coverFile.exists() || !backgroundFile.exists() || !thumbFile.exists()) {
                        cutoutStencil.setDownloadState(1)
                        cutoutStencil.setDownloadProgress(0)
                        cutoutStencil.setStatus(0)
                        // Only files that are missing or zero-length are deleted and get their
                        // path cleared; a file that is present and non-empty keeps its path.
                        if (!coverFile.exists() || coverFile.length() == 0L) {
                            coverFile.delete()
                            cutoutStencil.setCutoutCoverLocalPath("")
                        }
                        if (!backgroundFile.exists() || backgroundFile.length() == 0L) {
                            backgroundFile.delete()
                            cutoutStencil.setCutoutBackgroundLocalPath("")
                        }
                        if (!thumbFile.exists() || thumbFile.length() == 0L) {
                            thumbFile.delete()
                            cutoutStencil.setCutoutThumbLocalPath("")
                        }
                        Thread { cutoutRepository?.updateCutoutStencil(cutoutStencil) }.start()
                    }
                } else {
                    cutoutStencil.setDownloadState(1)
                    cutoutStencil.setDownloadProgress(0)
                    cutoutStencil.setStatus(0)
                    deleteFileIfExists(cutoutStencil.cutoutCoverLocalPath)
                    deleteFileIfExists(cutoutStencil.cutoutBackgroundLocalPath)
                    deleteFileIfExists(cutoutStencil.cutoutThumbLocalPath)
                    Thread { cutoutRepository?.updateCutoutStencil(cutoutStencil) }.start()
                }
            }
        }
    }

    /**
     * Attaches an observer either to the hot query or to a group query. isHotStencil is set first,
     * so an observer left from the other mode drops its results. The hot path always replaces the
     * list with rows filtered again by isHot and applies a finished download through
     * refreshStencils. The group path works like loadBackgrounds: a full replace after a title
     * change or when empty, otherwise an in-place update for the current group that applies the
     * selected stencil once the downloading file shows up.
     */
    private fun loadStencils(groupName: String?, isHot: Boolean) {
        isHotStencil = isHot
        if (isHot) {
            val data = dataViewModel!!.queryCutoutStencilByHot(1)
            data.observe(viewLifecycleOwner) {
                if (isHotStencil) {
                    checkStencilFiles(it)
                    filterHotStencils(it)
                    refreshStencils()
                    stencilAdapter!!.setSelectedPosition(indexOfFileName(selectedFileName))
                }
            }
        } else {
            val data = dataViewModel!!.queryCutoutStencilByGroupId(groupName)
            data.observe(viewLifecycleOwner) { list: List<CutoutStencil>? ->
                if (list != null && !isHotStencil) {
                    if (stencils.size != 0 && !isTitleChanged) {
                        if (list[0].groupName.equals(currentGroupName)) {
                            checkStencilFiles(list)
                            stencils.clear()
                            stencils.addAll(list)
                            if (containsDownloadingStencil(stencils)) {
                                val position = selectedPosition
                                if (position >= 0 && position < stencils.size) {
                                    val cutoutStencil = stencils[position]
                                    if (cutoutStencil != null && cutoutStencil.downloadState != 1) {
                                        applyStencil(cutoutStencil)
                                    }
                                    isDownloading = false
                                }
                            }
                        }
                    } else {
                        checkStencilFiles(list)
                        stencils.clear()
                        stencils.addAll(list)
                        stencilAdapter!!.setData(stencils)
                        stencilAdapter!!.setSelectedPosition(indexOfFileName(selectedFileName))
                    }
                    isTitleChanged = false
                }
            }
        }
    }

    /**
     * Pushes the list to the adapter. While a download was running, it applies the selected
     * stencil if that row has left downloadState 1, and it ends the wait whenever the position is
     * in range.
     */
    private fun refreshStencils() {
        stencilAdapter!!.setData(stencils)
        if (isDownloading) {
            val position = selectedPosition
            if (position >= 0 && position < stencils.size) {
                val cutoutStencil = stencils[selectedPosition]
                if (cutoutStencil != null && cutoutStencil.downloadState != 1) {
                    applyStencil(cutoutStencil)
                }
                isDownloading = false
            }
        }
    }

    /**
     * The first call creates the cutout layer with canvas width imageSize, registers this fragment
     * as its listener, and adds the layer to the manager after queueing its load request. Later
     * calls reuse the layer; onItemReleased passes isReplace true, and onAvailable completes that
     * replacement.
     */
    private fun loadCutoutImage(path: String?, isReplace: Boolean) {
        if (cutoutLayer == null) {
            val layer = CutoutImageLayer(requireActivity(), editor)
            cutoutLayer = layer
            layer.setCanvasWidth(imageSize)
            layer.setListener(this)
            layer.setMovable(true)
            val request = layer.loadImage(path, isReplace)
            executeRequest(request)
            if (layerManager != null) {
                layerManager!!.addLayer(layer)
            }
        } else {
            val request = cutoutLayer!!.loadImage(path, isReplace)
            executeRequest(request)
        }
    }

    /**
     * Builds the layer stack. The background layer is moved from the end of the list to index 0,
     * and only when addLayer returns true; then come the cutout layer and the cover layer, which
     * is added last and hidden until a stencil needs it. layerManager must already be set, which
     * initData does first.
     */
    private fun initLayers() {
        if (imageLayer == null) {
            imageLayer = BackgroundLayer(requireContext(), editor)
            if (layerManager!!.addLayer(imageLayer)) {
                layerManager!!.moveLayer(layerManager!!.size() - 1, 0)
            }
        }
        loadCutoutImage(imagePath, false)
        if (coverLayer == null) {
            coverLayer = CoverLayer(requireContext(), editor)
            layerManager!!.addLayer(coverLayer)
            setCoverVisible(false)
        }
    }

    /**
     * Replaces stencils with the rows marked isHot; a null list leaves stencils unchanged.
     */
    private fun filterHotStencils(list: List<CutoutStencil>?) {
        if (stencils != null && list != null) {
            val hotList = ArrayList<CutoutStencil>()
            for (cutoutStencil in list) {
                if (cutoutStencil.isHot) {
                    hotList.add(cutoutStencil)
                }
            }
            stencils.clear()
            stencils.addAll(hotList)
        }
    }

    /**
     * A selected tab is always white. An unselected tab uses iconColor in themed modes and
     * color_text in DEFAULT.
     */
    private fun setTabTextColor(view: AppCompatTextView, isSelected: Boolean) {
        if (typeStyle != EditorCallback.ViewMode.DEFAULT) {
            if (isSelected) {
                view.setTextColor(ContextCompat.getColor(requireContext(), R.color.photo_color_white))
            } else {
                view.setTextColor(iconColor)
            }
        } else if (isSelected) {
            view.setTextColor(ContextCompat.getColor(requireContext(), R.color.photo_color_white))
        } else {
            view.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_text))
        }
    }

    /**
     * Sets the slider's range and position for seekBarType: 0–255 for element alpha, 0–25 for blur
     * radius, 0–15 for stroke level.
     */
    private fun updateSeekBar() {
        when (seekBarType) {
            ColorMode.TRANSPARENT -> {
                seekbarTitle.text = resources.getText(R.string.photo_collage_transparent)
                isUpdatingSeekBar = true
                transparencySeekbar.max = 255
                if (cutoutLayer != null) {
                    val element = cutoutLayer!!.getSelected()
                    if (element != null) {
                        // Without a selected element, or without a cutout layer, the slider shows
                        // 255, full opacity.
                        transparencySeekbar.progress = element.getAlpha()
                    } else {
                        transparencySeekbar.progress = 255
                    }
                } else {
                    transparencySeekbar.progress = 255
                }
                isUpdatingSeekBar = false
            }
            ColorMode.MOSAIC -> {
                // Progress is set before max. SeekBar clamps progress when max shrinks, so a
                // radius above 25 shows as 25. No isUpdatingSeekBar guard is needed because
                // onProgressChanged ignores MOSAIC. The cutout selection is cancelled so slider
                // input cannot reach an element.
                val blurRadius = imageLayer!!.getBlurRadius()
                transparencySeekbar.progress = blurRadius
                transparencySeekbar.max = 25
                seekbarTitle.text = resources.getText(R.string.photo_collage_mosaic)
                if (cutoutLayer != null) {
                    cutoutLayer!!.cancelSelect()
                }
            }
            ColorMode.STROKE_WIDTH -> {
                seekbarTitle.text = resources.getText(R.string.photo_collage_stroke)
                isUpdatingSeekBar = true
                transparencySeekbar.max = 15
                if (cutoutLayer != null) {
                    val element = cutoutLayer!!.getSelected()
                    if (element != null) {
                        // If the element is not editable, the slider keeps its previous progress,
                        // clamped to the new max of 15.
                        if (element.getState() == 8 || cutoutLayer!!.getSelectMode() == 1) {
                            transparencySeekbar.progress = element.getStrokeLevel()
                        }
                    }
                }
                isUpdatingSeekBar = false
            }
        }
    }

    /**
     * Shows exactly one of the stencil list, background list or color row and hides the other two;
     * any other value leaves visibility as it was.
     */
    private fun showPanel(type: Int) {
        when (type) {
            TitleType.STENCIL -> {
                stencilRecycler.visibility = View.VISIBLE
                backgroundRecycler.visibility = View.GONE
                llCutoutBackgroundColor.visibility = View.GONE
            }
            TitleType.COLOR -> {
                stencilRecycler.visibility = View.GONE
                backgroundRecycler.visibility = View.GONE
                llCutoutBackgroundColor.visibility = View.VISIBLE
            }
            TitleType.BACKGROUND -> {
                stencilRecycler.visibility = View.GONE
                backgroundRecycler.visibility = View.VISIBLE
                llCutoutBackgroundColor.visibility = View.GONE
            }
        }
    }

    /**
     * An empty path is skipped; File.delete on a missing file just returns false.
     */
    private fun deleteFileIfExists(filePath: String) {
        if (!TextUtils.isEmpty(filePath)) {
            File(filePath).delete()
        }
    }

    /**
     * Enqueues a single-file WorkManager job and mirrors its state into the row. SUCCEEDED sets
     * progress 100, downloadState 0 and status 2; FAILED sets downloadState 1, progress 0 and
     * status 0; RUNNING sets isDownloading. Other states change no row fields. In every case the
     * row receives the shared downloadProgress and is redrawn at position. A null LiveData from
     * enqueue leaves the row at status 1.
     */
    private fun downloadBackground(cutoutBackground: CutoutBackground?, position: Int) {
        if (cutoutBackground != null) {
            downloadingFileName = cutoutBackground.fileName
            cutoutBackground.setStatus(1)
            val data = DownLoadSingleFileWork.enqueueSingleFile(requireContext(), cutoutBackground)
            if (data != null) {
                data.observe(viewLifecycleOwner) { workInfo: WorkInfo? ->
                    if (workInfo != null) {
                        when (workInfo.state) {
                            WorkInfo.State.SUCCEEDED -> {
                                downloadProgress = 100
                                cutoutBackground.setDownloadState(0)
                                cutoutBackground.setStatus(2)
                            }
                            WorkInfo.State.RUNNING -> {
                                isDownloading = true
                                cutoutBackground.setStatus(1)
                            }
                            WorkInfo.State.FAILED -> {
                                isDownloading = false
                                cutoutBackground.setDownloadState(1)
                                cutoutBackground.setDownloadProgress(0)
                                cutoutBackground.setStatus(0)
                                downloadProgress = 0
                            }
                            else -> {
                            }
                        }
                        cutoutBackground.setDownloadProgress(downloadProgress)
                        backgroundAdapter!!.updateItem(cutoutBackground, position)
                    }
                }
            }
        }
    }

    /**
     * Same flow for a stencil's several files. Progress starts from the row's own value, so
     * ENQUEUED or BLOCKED updates keep it, and RUNNING reads key-download-multiple-progress with a
     * default of 0. For example, a worker reporting 40 shows 40 until SUCCEEDED sets 100. A
     * failure also shows a toast.
     */
    private fun downloadStencil(cutoutStencil: CutoutStencil?, position: Int) {
        if (cutoutStencil != null) {
            downloadingFileName = cutoutStencil.fileName
            cutoutStencil.setStatus(1)
            val data = DownLoadMultipleFileWork.enqueueMultipleFileWork(requireContext(), cutoutStencil)
            if (data != null) {
                data.observe(viewLifecycleOwner) { workInfo: WorkInfo? ->
                    if (workInfo != null) {
                        val progress = workInfo.progress
                        downloadProgress = cutoutStencil.downloadProgress
                        when (workInfo.state) {
                            WorkInfo.State.SUCCEEDED -> {
                                downloadProgress = 100
                                cutoutStencil.setDownloadState(0)
                                cutoutStencil.setStatus(2)
                            }
                            WorkInfo.State.RUNNING -> {
                                isDownloading = true
                                downloadProgress = progress.getInt("key-download-multiple-progress", 0)
                                cutoutStencil.setStatus(1)
                            }
                            WorkInfo.State.FAILED -> {
                                isDownloading = false
                                cutoutStencil.setDownloadState(1)
                                cutoutStencil.setDownloadProgress(0)
                                cutoutStencil.setStatus(0)
                                downloadProgress = 0
                                Toast.makeText(activity, "Download failed ", Toast.LENGTH_SHORT).show()
                            }
                            else -> {
                            }
                        }
                        cutoutStencil.setDownloadProgress(downloadProgress)
                        stencilAdapter!!.updateItem(cutoutStencil, position)
                    }
                }
            }
        }
    }

    /**
     * Takes the cutout path from the imagePath argument; ratio stays 0.5625 unless it is 0, in
     * which case it is set back to 0.5625.
     */
    private fun readArguments() {
        val bundle = arguments
        if (bundle != null) {
            imagePath = bundle.getString("imagePath")
            bundle.getInt("key_image_width")
            bundle.getInt("key_image_height")
            if (ratio == 0.0f) {
                ratio = 0.5625f
            }
        }
    }

    /**
     * Looks the name up in the list matching the current title's type. It returns -1 when there is
     * no title yet, the name is empty, the title is COLOR, or no row matches. clearSelection uses
     * the same -1 to clear highlights.
     */
    private fun indexOfFileName(fileName: String?): Int {
        if (currentTitle != null && !TextUtils.isEmpty(fileName)) {
            val type = currentTitle!!.type
            if (type == TitleType.STENCIL) {
                for (i in 0 until stencils.size) {
                    if (fileName == stencils[i].fileName) {
                        return i
                    }
                }
            } else if (type == TitleType.BACKGROUND) {
                for (i in 0 until backgrounds.size) {
                    if (fileName == backgrounds[i].fileName) {
                        return i
                    }
                }
            }
        }
        return -1
    }

    /**
     * Tells whether the refreshed list contains the file now downloading; the observers use this
     * to link a list update to that download.
     */
    private fun containsDownloadingBackground(list: List<CutoutBackground>): Boolean {
        synchronized(this) {
            for (cutoutBackground in list) {
                if (cutoutBackground.fileName.equals(downloadingFileName)) {
                    return true
                }
            }
        }
        return false
    }

    private fun containsDownloadingStencil(list: List<CutoutStencil>): Boolean {
        synchronized(this) {
            for (cutoutStencil in list) {
                if (cutoutStencil.fileName.equals(downloadingFileName)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Wires the editor and lists, and the order matters. The session and its layer manager must
     * exist before initLayers reads layerManager, and the views bound in initViews must exist
     * before the editor attaches to editorView. Titles and stroke presets arrive later from
     * loadData, so the hot stencil query started here runs while currentTitle is still null, and
     * indexOfFileName returns -1 for it.
     */
    private fun initData() {
        editor = EditorSession(requireActivity(), null)
        layerManager = editor!!.getLayerManager()
        editor!!.attachView(editorView)
        editorView.setTypeOfEditor(EditorCallback.CropMode.Cutout)
        editorView.setEditor(editor)
        editorView.setRadio(ratio)
        deviceLevel = DeviceUtils.getDeviceLevel(requireContext())
        initLayers()
        titleNames = DeviceConfig.getItemAttrs()
        // One type per title name, 18 entries. loadData pairs them by index, so titleTypes needs
        // at least as many entries as titleNames. Entry 0 is the hot stencils and entry 1 the
        // color row, matching the position checks in onTitleSelected.
        titleTypes = intArrayOf(
            TitleType.STENCIL,
            TitleType.COLOR,
            TitleType.STENCIL,
            TitleType.BACKGROUND,
            TitleType.BACKGROUND,
            TitleType.STENCIL,
            TitleType.STENCIL,
            TitleType.BACKGROUND,
            TitleType.BACKGROUND,
            TitleType.STENCIL,
            TitleType.BACKGROUND,
            TitleType.STENCIL,
            TitleType.STENCIL,
            TitleType.STENCIL,
            TitleType.BACKGROUND,
            TitleType.BACKGROUND,
            TitleType.BACKGROUND,
            TitleType.BACKGROUND
        )
        glideRequest = Glide.with(this).asBitmap().apply(com.bumptech.glide.request.RequestOptions())
        cutoutRepository = CutoutRepositoryProvider.getInstance(requireContext()).getRepository()
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        // Scoped to this fragment through ViewModelProvider(this), using the application-backed
        // factory.
        dataViewModel = ViewModelProvider(this, factory).get(CutoutDataViewModel::class.java)
        val titleManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        titleRecycler.layoutManager = titleManager
        backgroundAdapter = PhotoAdapter(requireContext(), backgrounds)
        stencilAdapter = StencilAdapter(requireContext(), stencils)
        titleAdapter = TitleAdapter(requireContext())
        titleRecycler.adapter = titleAdapter
        titleAdapter!!.setOnTitleListener(this)
        val stencilManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        stencilRecycler.layoutManager = stencilManager
        stencilRecycler.adapter = stencilAdapter
        stencilAdapter!!.setOnStencilListener(this)
        val backgroundManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        backgroundRecycler.layoutManager = backgroundManager
        backgroundRecycler.adapter = backgroundAdapter
        backgroundAdapter!!.setListener(this)
        val colorManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        backgroundColorAdapter = BrushColorAdapter(requireContext())
        backgroundRecyclerColor.layoutManager = colorManager
        backgroundRecyclerColor.adapter = backgroundColorAdapter
        backgroundColorAdapter!!.setListener(this)
        val strokeManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        recyclerStroke.layoutManager = strokeManager
        val adapter = StrokeAdapter(requireContext())
        strokeAdapter = adapter
        adapter.setOnStrokeSelectedListener(this)
        recyclerStroke.adapter = strokeAdapter
        val strokeColorManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        strokeColorRecycler.layoutManager = strokeColorManager
        strokeColorAdapter = BrushColorAdapter(requireContext())
        strokeColorRecycler.adapter = strokeColorAdapter
        strokeColorAdapter!!.setListener(this)
        // loadData runs asynchronously. The hot stencil list is observed at once, and no stencil
        // or palette color starts highlighted.
        loadData()
        loadStencils("", true)
        stencilAdapter!!.setSelectedPosition(-1)
        backgroundColorAdapter!!.setSelectedIndex(-1)
        adjustBottomMargin(requireActivity())
    }

    /**
     * Binds every view and routes clicks to onClick and slider events to this fragment; applyTheme
     * runs last because it paints the views just bound.
     */
    private fun initViews() {
        val view = requireView()
        titleRecycler = view.findViewById(R.id.editor_cutout_background_title)
        editorView = view.findViewById(R.id.editor_cutout_background_view)
        cutoutContainer = view.findViewById(R.id.editor_cutout_container)
        stencilRecycler = view.findViewById(R.id.editor_cutout_background_stencil)
        backgroundRecycler = view.findViewById(R.id.editor_cutout_background_bg)
        llCutoutBackgroundColor = view.findViewById(R.id.ll_cutout_background_color)
        llCutoutBackgroundTitle = view.findViewById(R.id.ll_cutout_background_title)
        backgroundNull = view.findViewById(R.id.editor_cutout_background_null)
        backgroundCustomImage = view.findViewById(R.id.editor_cutout_background_custom_image)
        backgroundCustomColor = view.findViewById(R.id.editor_cutout_background_custom_color)
        backgroundAbsorbColor = view.findViewById(R.id.editor_cutout_background_absorb_color)
        backgroundRecyclerColor = view.findViewById(R.id.editor_cutout_background_recycler_color)
        backgroundCancel = view.findViewById(R.id.editor_cutout_background_cancel)
        backgroundBackground = view.findViewById(R.id.editor_cutout_background_background)
        backgroundStroke = view.findViewById(R.id.editor_cutout_background_stroke)
        backgroundOk = view.findViewById(R.id.editor_cutout_background_ok)
        transparencySeekbar = view.findViewById(R.id.editor_cutout_background_seekbar_transparency)
        seekbarTitle = view.findViewById(R.id.editor_cutout_seekbar_title)
        recyclerStroke = view.findViewById(R.id.editor_cutout_background_recycler_stroke)
        strokeColorRecycler = view.findViewById(R.id.editor_cutout_background_recycler_stroke_color)
        backgroundProgressBar = view.findViewById(R.id.editor_cutout_background_pb)
        cutoutBackgroundMain = view.findViewById(R.id.editor_cutout_background_main)
        llCutoutBackgroundStencil = view.findViewById(R.id.ll_cutout_background_stencil)
        llCutoutBackgroundBottom = view.findViewById(R.id.editor_cutout_background_bottom)
        backgroundNull.setOnClickListener(this)
        backgroundCustomImage.setOnClickListener(this)
        backgroundCustomColor.setOnClickListener(this)
        backgroundAbsorbColor.setOnClickListener(this)
        backgroundCancel.setOnClickListener(this)
        backgroundBackground.setOnClickListener(this)
        backgroundStroke.setOnClickListener(this)
        backgroundOk.setOnClickListener(this)
        transparencySeekbar.setOnSeekBarChangeListener(this)
        applyTheme()
    }

    /**
     * Adds a 20 dp bottom margin to the bottom bar when the device has no navigation bar.
     */
    private fun adjustBottomMargin(activity: Activity) {
        if (!DeviceConfig.hasNavigationBar(activity)) {
            val params = llCutoutBackgroundBottom.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = BitmapLoader.dpToPx(requireContext(), 20.0f)
            llCutoutBackgroundBottom.layoutParams = params
        }
    }

    /**
     * With selectedFileName empty, indexOfFileName returns -1 on later reloads, so the highlights
     * stay cleared.
     */
    private fun clearSelection() {
        selectedFileName = ""
        stencilAdapter!!.setSelectedPosition(-1)
        backgroundAdapter!!.setSelectedIndex(-1)
    }

    /**
     * Prepares the cutout for export: size reset, progress bar shown, selection cancelled, and
     * quality 100 to savePath. When the editor's longer side exceeds maxExportSize, the export
     * uses the editor size and the SaveRequest starts at once. Otherwise the editor is resized to
     * the export size and the request waits for that layout. ProcessCallback receives the
     * resulting uri.
     */
    private fun save() {
        if (cutoutLayer != null) {
            cutoutLayer!!.reset(false)
            backgroundProgressBar.visibility = View.VISIBLE
            cutoutLayer!!.cancelSelect()
            exportOptions = EditorImage(savePath)
            exportOptions!!.setQuality(100)
            val editorWidth = editorView.editorWidth
            val editorHeight = editorView.editorHeight
            val scale = editorWidth * 1.0f / editorHeight
            // Example: an editor of 2160 × 3840 exceeds 1920 and is exported at 2160 × 3840.
            if (Math.max(editorWidth, editorHeight) > maxExportSize) {
                exportOptions!!.setSize(editorWidth, editorHeight)
                val application = AbstractApplication.getApplication()
                saveEditor = EditorSession(application, null)
                val finalEditorShow = FinalEditorShow(exportOptions)
                finalEditorShow.setMaxSize(editorView.maxWidth, editorView.maxHeight)
                finalEditorShow.setEditor(editor)
                val bitmap: Bitmap = finalEditorShow.finalBitmap
                if (exportOptions != null) {
                    val request =
                        SaveRequest(editor, editorView, exportOptions, finalEditorShow.finalBitmap)
                    request.setRequestListener(processCallback)
                    request.setResultConsumer(processCallback)
                    executeRequest(request)
                }
            } else {
                // Scale the export down so that its longer side is maxExportSize
                if (scale > 1.0f) {
                    exportOptions!!.setSize(maxExportSize, (maxExportSize / scale).toInt())
                } else {
                    exportOptions!!.setSize((maxExportSize * scale).toInt(), maxExportSize)
                }
                // Edit mode and the cutout border are switched off before the resize, so the
                // render happens with both off.
                editor!!.setEditMode(false)
                cutoutLayer!!.setShowBorder(false)
                val size = android.util.Size(exportOptions!!.width, exportOptions!!.height)
                editorView.resizeEditor(size.width, size.height)
                val application = AbstractApplication.getApplication()
                saveEditor = EditorSession(application, null)
                var finalEditorShow = FinalEditorShow(exportOptions)
                finalEditorShow.setMaxSize(editorView.maxWidth, editorView.maxHeight)
                finalEditorShow.setEditor(editor)
                finalEditorShow.requestLayout()
                var isSaving = true
                // Save once the editor has been laid out at the export size
                editorView.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
                    if (isSaving && exportOptions != null) {
                        val rect = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
                        if (rect.width() == size.width.toFloat() && rect.height() == size.height.toFloat()) {
                            isSaving = false
                            val bitmap: Bitmap = finalEditorShow.finalBitmap
                            if (exportOptions != null) {
                                val request =
                                    SaveRequest(editor, editorView, exportOptions, finalEditorShow.finalBitmap)
                                request.setRequestListener(processCallback)
                                request.setResultConsumer(processCallback)
                                executeRequest(request)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Background row tapped. Resets the stroke preset to 0, clears the palette highlight and ends
     * absorb mode, then downloads a row at downloadState 1 or applies any other row at once.
     */
    override fun onItemChanged(position: Int, cutoutBackground: CutoutBackground) {
        selectedPosition = position
        backgroundColorAdapter!!.setSelectedIndex(-1)
        strokeIndex = 0
        strokeAdapter!!.setSelectedPosition(0)
        onAbsorbChanged(false)
        if (cutoutBackground.downloadState == 1) {
            downloadBackground(cutoutBackground, position)
        } else {
            applyBackground(cutoutBackground)
        }
    }

    /**
     * When imageLayer exists, the second check includes the first. The cover is hidden on any tap
     * while it is visible and the backdrop is not a BACKGROUND picture, stencils included; that
     * check reads coverLayer!!, which initLayers provides. For a selected element the slider
     * switches to transparency and the stroke lists follow the element. A non-default, non-picked
     * color on a style other than 0 is highlighted; otherwise the color highlight is cleared.
     */
    override fun onItemTapped(element: CutoutStickerElement?) {
        val isCoverShown = backgroundType == BackgroundType.NONE
                && coverLayer != null && coverLayer!!.getVisibility() == View.VISIBLE
        val isCoverUnused = imageLayer != null
                && coverLayer!!.getVisibility() == View.VISIBLE && backgroundType != BackgroundType.BACKGROUND
        if (isCoverShown || isCoverUnused) {
            setCoverVisible(false)
        }
        if (element != null) {
            seekBarType = ColorMode.TRANSPARENT
            updateSeekBar()
            if (cutoutLayer != null) {
                val stickerElement = cutoutLayer!!.getSelected()
                if (stickerElement != null) {
                    if (!stickerElement.isDefaultStroke() && !stickerElement.isPickedColor && stickerElement.getStyleIndex() != 0) {
                        strokeColorAdapter!!.selectColor(stickerElement.getStrokeColor())
                        strokeColorRecycler.scrollToPosition(stickerElement.getConfig().getStrokePosition())
                    } else {
                        strokeColorAdapter!!.setSelectedIndex(-1)
                        strokeColorRecycler.scrollToPosition(-1)
                    }
                    strokeAdapter!!.setSelectedPosition(stickerElement.getStyleIndex())
                    recyclerStroke.scrollToPosition(stickerElement.getStyleIndex())
                }
            }
        }
    }

    /**
     * Takes the view mode from the host when it implements EditorCallback, otherwise DEFAULT
     * remains. WHITE mode swaps the theme colors before views exist, so applyTheme and tintSeekBar
     * pick them up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val hostActivity = activity
        if (hostActivity is EditorCallback) {
            controller = hostActivity
        }
        if (controller != null) {
            typeStyle = controller!!.getViewMode()
        }
        if (typeStyle == EditorCallback.ViewMode.WHITE) {
            iconColor = ContextCompat.getColor(requireContext(), R.color.editor_white_icon_color)
            backgroundColor = ContextCompat.getColor(requireContext(), R.color.color_text)
            thumbColor = ContextCompat.getColor(requireContext(), R.color.editor_white_thumb_color)
            progressColor = ContextCompat.getColor(requireContext(), R.color.editor_white_progress_color)
        }
    }

    /**
     * The cutout layer is released when the view goes away; the field still points at it
     * afterwards.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (cutoutLayer != null) {
            cutoutLayer!!.release()
        }
    }

    /**
     * Stencil tapped; same resets as onItemChanged, then a download for downloadState 1 or an
     * immediate applyStencil.
     */
    override fun onCutoutStencilSelected(position: Int, cutoutStencil: CutoutStencil) {
        selectedPosition = position
        backgroundColorAdapter!!.setSelectedIndex(-1)
        strokeIndex = 0
        strokeAdapter!!.setSelectedPosition(0)
        onAbsorbChanged(false)
        if (cutoutStencil.downloadState == 1) {
            downloadStencil(cutoutStencil, position)
        } else {
            applyStencil(cutoutStencil)
        }
    }

    /**
     * Both palettes call here, so tabType, not the sender, picks the target. On the background tab
     * a palette color hides the cover, drops the remembered position, switches the slider to
     * MOSAIC, fills imageLayer and clears the stencil and background highlights. On the stroke tab
     * setStrokeColor recolors the selected element.
     */
    override fun onColorChanged(color: Int, position: Int, colorString: String) {
        when (tabType) {
            TabType.BACKGROUND -> {
                setCoverVisible(false)
                selectedPosition = -1
                seekBarType = ColorMode.MOSAIC
                imageLayer?.setColor(color)
                updateSeekBar()
                backgroundColorAdapter!!.setSelectedIndex(position)
                clearSelection()
                onAbsorbChanged(false)
            }
            TabType.STROKE -> setStrokeColor(color, colorString, position)
        }
    }

    /**
     * Here isReplacing and replacedElement are stored for onAvailable. An element without a
     * stroke item gets strokeItems[0] when that list has entries.
     */
    override fun onItemReleased() {
        if (cutoutLayer != null) {
            val element = cutoutLayer!!.getSelected()
            if (element != null) {
                if (element.getConfig() == null) {
                    if (strokeItems != null && strokeItems.size > 0) {
                        element.applyStyle(strokeItems[0])
                    }
                }
                isReplacing = true
                replacedElement = element
                cutoutLayer!!.setReplaceElement(element)
                // The element id goes in as the path. With isReplace true the existing layer
                // reloads it, and onAvailable finishes the swap.
                loadCutoutImage(element.getElementId(), true)
            }
        }
    }

    /**
     * Stretches the dialog window to the display size, anchored at the bottom with the
     * input-method animation and a transparent background. Non-default modes also clear the dim
     * behind the dialog and color the navigation bar. dialog!! expects this fragment to be shown
     * as a dialog.
     */
    override fun onStart() {
        super.onStart()
        val currentDialog = dialog
        val window = currentDialog!!.window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            if (typeStyle == EditorCallback.ViewMode.DEFAULT) {
                window.setBackgroundDrawable(ColorDrawable(0))
                val attributes = window.attributes
                val metrics = DisplayMetrics()
                window.windowManager.defaultDisplay.getMetrics(metrics)
                attributes.width = metrics.widthPixels
                attributes.height = metrics.heightPixels
                attributes.gravity = Gravity.BOTTOM
                attributes.windowAnimations = android.R.style.Animation_InputMethod
                window.attributes = attributes
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                window.setBackgroundDrawable(ColorDrawable(0))
                val attributes = window.attributes
                val metrics = DisplayMetrics()
                window.windowManager.defaultDisplay.getMetrics(metrics)
                attributes.width = metrics.widthPixels
                attributes.height = metrics.heightPixels
                attributes.gravity = Gravity.BOTTOM
                attributes.windowAnimations = android.R.style.Animation_InputMethod
                window.attributes = attributes
                window.navigationBarColor = ContextCompat.getColor(requireActivity(), R.color.color_text)
            }
        }
    }

    /**
     * strokeIndex changes even when nothing is selected, so a later palette tap uses this preset.
     * With an editable element (state 8 or select mode 1) the preset is applied. Preset 0 hides
     * the color row while keeping its space and switches to transparency. Other presets switch to
     * stroke width, highlight the preset's color (getColorString must parse), and scroll it in
     * with an offset of defaultWidth / 2, which is 360 px.
     */
    override fun onStrokeSelected(position: Int) {
        strokeIndex = position
        val item = strokeItems[position]
        if (cutoutLayer != null) {
            val element = cutoutLayer!!.getSelected()
            if (element != null && (element.getState() == 8 || cutoutLayer!!.getSelectMode() == 1)) {
                element.applyStyle(item)
                if (position == 0) {
                    llCutoutBackgroundColor.visibility = View.INVISIBLE
                    seekBarType = ColorMode.TRANSPARENT
                    updateSeekBar()
                } else {
                    seekBarType = ColorMode.STROKE_WIDTH
                    updateSeekBar()
                    strokeColorAdapter!!.selectColor(Color.parseColor(item.getColorString()))
                    val layoutManager = strokeColorRecycler.layoutManager as LinearLayoutManager
                    layoutManager.scrollToPositionWithOffset(item.getStrokePosition(), defaultWidth / 2)
                    llCutoutBackgroundColor.visibility = View.VISIBLE
                }
                strokeAdapter!!.setSelectedPosition(position)
                return
            }
            Toast.makeText(activity, resources.getString(R.string.photo_collage_please_select), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * readArguments, initViews and initData must run in this order: the path and the bound views
     * are both needed when the editor and layers are built.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        initViews()
        initData()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            // Clears the backdrop. The cutout is reset with edit mode and border off, the ratio
            // goes back to 0.5625, all highlights are cleared, the cover is hidden and the
            // background layer turns transparent.
            R.id.editor_cutout_background_null -> {
                if (cutoutLayer != null) {
                    cutoutLayer!!.reset(true)
                    editor!!.setEditMode(false)
                    cutoutLayer!!.setShowBorder(false)
                }
                ratio = 0.5625f
                editorView.setRadio(ratio)
                backgroundType = BackgroundType.NONE
                titleAdapter!!.setSelectPosition(-1)
                backgroundAdapter!!.setSelectedIndex(-1)
                stencilAdapter!!.setSelectedPosition(-1)
                backgroundColorAdapter!!.setSelectedIndex(-1)
                setCoverVisible(false)
                if (imageLayer != null) {
                    imageLayer!!.setTransparent(true)
                }
                onAbsorbChanged(false)
            }
            R.id.editor_cutout_background_custom_image -> {
                // MOSAIC is set before the picker opens, so the updateSeekBar call in
                // onActivityResult shows the blur slider for the chosen picture.
                seekBarType = ColorMode.MOSAIC
                startImagePicker(requestCodeSelectImage)
                backgroundColorAdapter!!.setSelectedIndex(-1)
                onAbsorbChanged(false)
            }
            R.id.editor_cutout_background_custom_color -> {
                // The popup's changes arrive through showColorPicker's listener; here the slider
                // is put on transparency and both palette highlights are cleared.
                seekBarType = ColorMode.TRANSPARENT
                showColorPicker()
                backgroundColorAdapter!!.setSelectedIndex(-1)
                strokeColorAdapter!!.setSelectedIndex(-1)
                updateSeekBar()
                setCoverVisible(false)
                onAbsorbChanged(false)
            }
            R.id.editor_cutout_background_absorb_color -> {
                // Enters absorb mode. The selected element and the layer switch to color picking,
                // and the layer stays locked until onAbsorbChanged undoes it. The last absorbed
                // color is applied at once: to the element's stroke when the stroke tab has a
                // preset above 0, otherwise to the background layer. New colors then arrive
                // through onPageChanged.
                isAbsorbing = true
                backgroundColorAdapter!!.setSelectedIndex(-1)
                clearSelection()
                updateSeekBar()
                if (absorbColor != -1) {
                    backgroundAbsorbColor.setCircleBackgroundColor(absorbColor)
                }
                strokeColorAdapter!!.setSelectedIndex(-1)
                backgroundAbsorbColor.setImageResource(R.drawable.ic_absorb_color)
                if (cutoutLayer != null) {
                    val element = cutoutLayer!!.getSelected()
                    if (element != null) {
                        element.setAbsorbing(true)
                        element.onStateChanged(8)
                        element.setPickColor(true)
                    }
                    cutoutLayer!!.setAbsorbMode(true)
                    cutoutLayer!!.setLocked(true)
                }
                setCoverVisible(false)
                if (tabType == TabType.STROKE && strokeIndex > 0) {
                    if (cutoutLayer != null) {
                        val element = cutoutLayer!!.getSelected()
                        element?.setColor(absorbColor, true)
                    }
                } else {
                    if (imageLayer != null) {
                        imageLayer!!.setColor(absorbColor)
                    }
                }
            }
            R.id.editor_cutout_background_background -> {
                // Background tab. The absorb circle shows the layer's fill color when it has one,
                // otherwise the last absorbed background color. The panel follows the current
                // title's type, as in showPanel; with no title yet, the panels keep their
                // visibility.
                tabType = TabType.BACKGROUND
                seekBarType = ColorMode.TRANSPARENT
                val layer = imageLayer
                if (layer != null) {
                    if (layer.isShowColor()) {
                        backgroundAbsorbColor.setCircleBackgroundColor(layer.getColor())
                    } else {
                        backgroundAbsorbColor.setCircleBackgroundColor(backgroundPickedColor)
                    }
                }
                seekbarTitle.text = resources.getText(R.string.photo_collage_transparent)
                backgroundCustomImage.visibility = View.VISIBLE
                strokeColorRecycler.visibility = View.GONE
                backgroundRecyclerColor.visibility = View.VISIBLE
                recyclerStroke.visibility = View.GONE
                llCutoutBackgroundTitle.visibility = View.VISIBLE
                if (currentTitle != null) {
                    when (currentTitle!!.type) {
                        TitleType.COLOR -> {
                            llCutoutBackgroundColor.visibility = View.VISIBLE
                            stencilRecycler.visibility = View.GONE
                            backgroundRecycler.visibility = View.GONE
                        }
                        TitleType.STENCIL -> {
                            stencilRecycler.visibility = View.VISIBLE
                            backgroundRecycler.visibility = View.GONE
                            llCutoutBackgroundColor.visibility = View.GONE
                        }
                        TitleType.BACKGROUND -> {
                            stencilRecycler.visibility = View.GONE
                            backgroundRecycler.visibility = View.VISIBLE
                            llCutoutBackgroundColor.visibility = View.GONE
                        }
                    }
                }
                setTabTextColor(backgroundBackground, true)
                setTabTextColor(backgroundStroke, false)
                updateSeekBar()
            }
            R.id.editor_cutout_background_stroke -> {
                // Stroke tab. The circle shows the element's own color when it was picked,
                // otherwise the last absorbed stroke color. The mode and title set in this if/else
                // are reassigned just below and rewritten by updateSeekBar, so what this block
                // leaves is the visibility of the color row.
                tabType = TabType.STROKE
                val layer = cutoutLayer
                if (layer != null) {
                    val element = layer.getSelected()
                    if (element != null && element.isPickedColor) {
                        backgroundAbsorbColor.setCircleBackgroundColor(element.getStrokeColor())
                    } else {
                        backgroundAbsorbColor.setCircleBackgroundColor(strokePickedColor)
                    }
                }
                backgroundCustomImage.visibility = View.GONE
                recyclerStroke.visibility = View.VISIBLE
                strokeColorRecycler.visibility = View.VISIBLE
                backgroundRecyclerColor.visibility = View.GONE
                llCutoutBackgroundTitle.visibility = View.GONE
                stencilRecycler.visibility = View.GONE
                backgroundRecycler.visibility = View.GONE
                if (strokeIndex != 0) {
                    seekBarType = ColorMode.TRANSPARENT
                    llCutoutBackgroundColor.visibility = View.VISIBLE
                    seekbarTitle.text = resources.getText(R.string.photo_collage_stroke)
                } else {
                    seekBarType = ColorMode.STROKE_WIDTH
                    llCutoutBackgroundColor.visibility = View.INVISIBLE
                    seekbarTitle.text = resources.getText(R.string.photo_collage_transparent)
                }
                setTabTextColor(backgroundBackground, false)
                setTabTextColor(backgroundStroke, true)
                val index = strokeIndex
                // Final mode: a preset other than 0 or -1 edits stroke width, while preset 0 edits
                // transparency.
                seekBarType = if (index != -1 && index != 0) ColorMode.STROKE_WIDTH else ColorMode.TRANSPARENT
                updateSeekBar()
                onAbsorbChanged(false)
            }
            R.id.editor_cutout_background_cancel -> {
                // Without a listener, the cancel and OK buttons do nothing beyond ending absorb
                // mode.
                onAbsorbChanged(false)
                if (cutoutListener != null) {
                    cutoutListener!!.onCancel()
                    dismiss()
                }
            }
            R.id.editor_cutout_background_ok -> {
                onAbsorbChanged(false)
                if (cutoutListener != null) {
                    // Saving does not dismiss here; ProcessCallback.accept does so once the uri
                    // arrives.
                    save()
                }
            }
        }
    }

    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // When the container is laid out with a negative top, it is put back at its previous
        // bounds and editorView is centered in it by hand. Example: old top 0, bottom 1600 and
        // editor height 900 give center 800, so the editor spans 350 to 1250.
        if (view!!.id == R.id.editor_cutout_container && top < 0) {
            cutoutContainer.top = oldTop
            cutoutContainer.bottom = oldBottom
            val center = (oldBottom - oldTop) / 2
            val editorTop = center - editorView.height / 2
            val editorBottom = editorView.height + editorTop
            editorView.top = editorTop
            editorView.bottom = editorBottom
        }
    }

    /**
     * Live slider input. TRANSPARENT sets the selected element's alpha from 0 to 255. STROKE_WIDTH
     * sets the stroke level from 0 to 15 for the element's current style, but only when the
     * element is editable. MOSAIC waits for onStopTrackingTouch. Values written by updateSeekBar
     * are skipped through isUpdatingSeekBar.
     */
    override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (seekBarType) {
            ColorMode.TRANSPARENT -> {
                if (cutoutLayer != null && !isUpdatingSeekBar) {
                    val element = cutoutLayer!!.getSelected()
                    element?.setAlpha(progress)
                }
            }
            ColorMode.MOSAIC -> {
            }
            ColorMode.STROKE_WIDTH -> {
                if (cutoutLayer != null && !isUpdatingSeekBar) {
                    val element = cutoutLayer!!.getSelected()
                    if (element != null) {
                        if (element.getState() != 8 && cutoutLayer!!.getSelectMode() != 1) {
                            return
                        }
                        element.setStrokeLevel(progress, element.getStyleIndex())
                    }
                }
            }
        }
    }

    override fun onStopTrackingTouch(bar: SeekBar?) {
        when (seekBarType) {
            ColorMode.TRANSPARENT -> {
            }
            // Blur is applied on release and only when the background layer has a uri string; the
            // image is reloaded from that uri with the new radius.
            ColorMode.MOSAIC -> {
                if (imageLayer != null && !TextUtils.isEmpty(imageLayer!!.getUriString())) {
                    imageLayer!!.setBlurRadius(bar!!.progress)
                    val request = imageLayer!!.loadFromUri(Uri.parse(imageLayer!!.getUriString()))
                    executeRequest(request)
                }
            }
            ColorMode.STROKE_WIDTH -> {
            }
        }
    }

    /**
     * Callback carrying an absorbed color; cutoutLayer and coverLayer must both exist here. The
     * circle previews the color, and the cover is hidden while the cutout is visible. On the
     * background tab the color is stored as backgroundPickedColor and filled into imageLayer. On
     * the stroke tab it is stored as strokePickedColor and written into the selected element's
     * config in place when the element is editable; unlike the popup, this does not mark the
     * element custom.
     */
    override fun onPageChanged(color: Int) {
        absorbColor = color
        backgroundAbsorbColor.setCircleBackgroundColor(color)
        val layer = cutoutLayer!!
        if (layer.isVisible()) {
            coverLayer!!.setVisibility(View.INVISIBLE)
        }
        when (tabType) {
            TabType.BACKGROUND -> {
                val background = imageLayer
                if (background != null) {
                    backgroundPickedColor = color
                    background.setColor(color)
                }
            }
            TabType.STROKE -> {
                strokePickedColor = color
                val colorString = DeviceConfig.toHexColor(color)
                val element = cutoutLayer!!.getSelected()
                if (element != null && !TextUtils.isEmpty(colorString)) {
                    if (element.getState() != 8 && cutoutLayer!!.getSelectMode() != 1) {
                        return
                    }
                    val item = element.getConfig()
                    item.setStrokeColor(color)
                    item.setColorName(colorString)
                    element.applyStyle(item)
                }
            }
        }
    }

    /**
     * Switches category, and titles must already be loaded. Position 0 always loads hot stencils
     * and position 1 always shows the color row, whatever the title's type; other positions follow
     * the type. isTitleChanged makes the next observer result replace the list. isDownloading is
     * cleared so refreshStencils does not apply a stencil from an earlier download.
     */
    override fun onTitleSelected(position: Int) {
        isTitleChanged = true
        isDownloading = false
        val title = titles[position]
        currentTitle = title
        currentGroupName = title.name
        if (position == TitleType.STENCIL) {
            titleType = TitleType.STENCIL
            loadStencils(title.name, true)
        } else if (position == TitleType.COLOR) {
            titleType = TitleType.COLOR
        } else {
            val type = title.type
            if (type == TitleType.STENCIL) {
                titleType = TitleType.STENCIL
                loadStencils(title.name, false)
            } else if (type == TitleType.BACKGROUND) {
                titleType = TitleType.BACKGROUND
                stencilRecycler.visibility = View.GONE
                backgroundRecycler.visibility = View.VISIBLE
                loadBackgrounds(title.name)
            }
        }
        showPanel(titleType)
        titleAdapter!!.setSelectPosition(position)
        onAbsorbChanged(false)
    }

    /**
     * Leaves absorb mode when it is active: restores the normal icon, takes the layer out of
     * absorb mode, unlocks it and refreshes it. With isAbsorbing false nothing changes.
     */
    private fun onAbsorbChanged(isAbsorb: Boolean) {
        if (isAbsorbing) {
            isAbsorbing = false
            backgroundAbsorbColor.setImageResource(R.drawable.ic_absorb_color_normal)
            val layer = cutoutLayer
            if (layer != null) {
                layer.setAbsorbMode(false)
                layer.setLocked(false)
                layer.refresh()
            }
        }
    }

    /**
     * This finishes a replacement started in onItemReleased (the element's edit request). The new
     * element copies the old one's state and is updated in the layer. The replacement flags are
     * then cleared so later image loads do not copy again.
     */
    override fun onAvailable() {
        if (cutoutLayer != null) {
            val newElement = cutoutLayer!!.getReplacedElement()
            val oldElement = replacedElement
            if (oldElement != null && newElement != null && isReplacing) {
                newElement.copyFrom(oldElement)
                cutoutLayer!!.updateElement(newElement)
                val element = cutoutLayer!!.getSelected()
                // A replaced element not yet in state 8 is deselected on the layer and then put
                // into state 8 itself.
                if (element != null && element.getState() != 8) {
                    cutoutLayer!!.cancelSelect()
                    element.onStateChanged(8)
                }
                isReplacing = false
                replacedElement = null
            }
        }
    }

    /**
     * Takes the first picked uri and creates and positions the background layer the same way
     * initLayers does if needed. It loads the picture, shows the slider for the current mode and
     * marks the backdrop CUSTOM_IMAGE. An empty or cancelled result changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val uris = data.getParcelableArrayListExtra<Uri>(keySelectUris)
            if (uris != null && !uris.isEmpty()) {
                val uri = uris[0]
                setCoverVisible(false)
                if (imageLayer == null) {
                    imageLayer = BackgroundLayer(requireContext(), editor)
                    if (layerManager!!.addLayer(imageLayer)) {
                        layerManager!!.moveLayer(layerManager!!.size() - 1, 0)
                    }
                }
                val request = imageLayer!!.loadFromUri(uri)
                executeRequest(request)
                updateSeekBar()
                backgroundType = BackgroundType.CUSTOM_IMAGE
                clearSelection()
            }
        }
    }

    /**
     * This locks the fragment, the same monitor used by containsDownloadingBackground and
     * containsDownloadingStencil. The layers' picture loads (ImageSource, BackgroundRequest) share
     * one lazily created RequestQueue. Each SaveRequest gets its own RequestRunner. Any other
     * request type is not run.
     */
    @Synchronized
    fun executeRequest(request: Request?) {
        if (request is ImageSource || request is BackgroundRequest) {
            if (requestQueue == null) {
                requestQueue = RequestQueue()
            }
            requestQueue!!.enqueue(request)
        } else if (request is SaveRequest) {
            requestRunner = RequestRunner(request, this)
            requestRunner!!.start()
        }
    }

    /**
     * Builds titles and stroke presets on the IO dispatcher, then on the main thread hands them to
     * the adapters and makes the first title current. getString treats each title name as a string
     * resource id. loadStartTime is recorded when the IO block starts.
     */
    private fun loadData() {
        launch(exceptionHandler) {
            withContext(Dispatchers.IO) {
                loadStartTime = System.currentTimeMillis()
                val names = titleNames
                val types = titleTypes
                if (names != null && types != null) {
                    titles.clear()
                    for (i in names.indices) {
                        titles.add(ItemInfo(names[i], types[i], getString(names[i])))
                    }
                }
                strokeItems.clear()
                strokeItems.addAll(StrokeConfig.strokeItems(resources))
            }
            withContext(Dispatchers.Main) {
                titleAdapter?.setItems(titles)
                strokeAdapter?.setItems(strokeItems)
                if (titles.isNotEmpty()) {
                    currentTitle = titles[0]
                }
            }
        }
    }

    /**
     * Both the cancel and OK buttons act only once a listener is set here.
     */
    fun setCutoutListener(listener: CutoutListener) {
        cutoutListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.cutout_background_fragment, container, false)
    }

    /**
     * cancel() stops the MainScope coroutines, including a pending loadData, before the fragment
     * is destroyed.
     */
    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the full-screen dialog style; onStart then sizes the window to the display.
        return Dialog(requireContext(), R.style.AppTheme_FullScreenDialogStyle)
    }

    /**
     * Listener callbacks this screen does not act on.
     */
    override fun onStartTrackingTouch(bar: SeekBar?) {
    }

    override fun onTouchDown() {
    }

    override fun onActiveChanged(active: Boolean) {
    }

    override fun onColorPreviewed(color: Int, position: Int) {
    }

    /**
     * Int constants read like enum values; declared as var with private set, they can change only
     * inside the companion. STENCIL and COLOR also serve as title positions 0 and 1 in
     * onTitleSelected.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class TitleType {
        companion object {
            var STENCIL = 0
                private set
            var COLOR = 1
                private set
            var BACKGROUND = 2
                private set
        }
    }

    /**
     * Records what is behind the cutout; onItemTapped compares it against NONE and BACKGROUND to
     * decide whether the cover stays.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class BackgroundType {
        companion object {
            var NONE = 0
                private set
            var CUSTOM_IMAGE = 1
                private set
            private var COLOR = 2
            private var ABSORB_COLOR = 3
            var STENCIL = 4
                private set
            var BACKGROUND = 5
                private set
        }
    }

    /**
     * Slider meaning and range: TRANSPARENT is element alpha 0–255, MOSAIC is blur radius 0–25,
     * STROKE_WIDTH is stroke level 0–15.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ColorMode {
        companion object {
            var TRANSPARENT = 0
                private set
            var MOSAIC = 1
                private set
            var STROKE_WIDTH = 2
                private set
        }
    }

    /**
     * Bottom tab; decides whether color callbacks go to the background layer or to the selected
     * element's stroke.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class TabType {
        companion object {
            var BACKGROUND = 0
                private set
            var STROKE = 1
                private set
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class PanelType {
        companion object {
            private var TITLE = 1
            var STENCIL = 2
                private set
            private var BACKGROUND = 3
            private var COLOR = 4
            private var CUSTOM_IMAGE = 5
            private var CUSTOM_COLOR = 6
            private var ABSORB = 7
            private var STROKE = 8
        }
    }

    /**
     * onCancel fires from the cancel button before the dialog closes. onSave fires from
     * ProcessCallback with the saved uri, the current ratio, and the export width and height.
     */
    interface CutoutListener {
        fun onCancel()

        fun onSave(uri: Uri?, ratio: Float, width: Int, height: Int)
    }

    /**
     * Listener and result consumer for each SaveRequest. accept hides the progress bar, reports
     * the uri when both the listener and the export options exist, and dismisses the dialog in
     * either case.
     */
    private inner class ProcessCallback : RequestListener, BitmapConsumer<Uri> {
        override fun accept(uri: Uri?) {
            backgroundProgressBar.visibility = View.GONE
            if (cutoutListener != null && exportOptions != null) {
                cutoutListener!!.onSave(uri, ratio, exportOptions!!.width, exportOptions!!.height)
            }
            dismiss()
        }

        override fun onProgress(request: Request, progress: Int) {
        }

        override fun onPrepared() {
        }
    }
}
