/*
 * Runs the editor panel for choosing a background effect: a background image from a sticker list,
 * a palette or custom color, or a blur strength. Each choice is sent right away to the EffectHost
 * (listManager) taken from the activity's EditorCallback. freeSettings records the state at setup
 * so Cancel can reapply it. onCreate reads the view mode and theme colors. onViewCreated then runs
 * initData, initView, initRecycler and initTheme in that order. The sticker list arrives later
 * through a LiveData observer; it is filtered on the IO dispatcher and installed on Main, where
 * the selected index is worked out again from freePath or pendingPath.
 */
package com.fenvaro.lib.photos.editor.view

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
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
import repository.CutoutDataViewModel
import repository.CutoutRepository
import repository.CutoutRepositoryProvider
import app.editor.EditorCallback
import app.editor.EditorCallback.ViewMode
import app.editor.EffectHost
import app.editor.LoadingListener
import app.resources.AnimationResources
import app.resources.ColorRes
import app.resources.LayoutIds
import app.resources.ViewIds
import com.fenvaro.lib.photos.editor.EditorConfig
import com.fenvaro.lib.photos.stickershop.activity.FreeBackgroundActivity
import editor.ColorItem
import editor.FreeSettings
import editor.adapter.BrushColorAdapter
import editor.adapter.StickerAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import poster.FreeSticker
import stickershop.ShopConstants
import java.io.File

/**
 * Handles its own clicks, seek bar, sticker, palette and loading callbacks. Coroutines run in its
 * own MainScope; onDestroyView cancels their children but leaves the scope open, so a recreated
 * view can launch again.
 */
class MultipleFreeBackgroundFragment : Fragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    StickerAdapter.Listener,
    BrushColorAdapter.ColorChangeListener, LoadingListener, CoroutineScope by MainScope() {
    /**
     * Passed to the observer's launch, so an exception in the list-loading coroutine is logged
     * through CoroutineErrorLogger.
     */
    private val exceptionHandler = CoroutineErrorLogger(this)

    /**
     * onActivityResult compares against this value to pick out the result of the shop activity
     * started from the shop button.
     */
    private val requestCode: Int = 33

    private var type: ViewMode = ViewMode.DEFAULT
    private lateinit var tvFreeShop: AppCompatImageView
    private lateinit var tvFreeCustom: AppCompatImageView
    private lateinit var mFeeRecycler: RecyclerView
    private lateinit var mFreeColorRecycler: RecyclerView
    private lateinit var mEditorFreeBottom: LinearLayout
    private lateinit var mFreeTitle: AppCompatTextView
    private lateinit var llFreeBlur: LinearLayout

    private lateinit var mFreeSeekBar: AppCompatSeekBar
    private lateinit var mFeeText: AppCompatTextView
    private lateinit var mFreeValue: AppCompatTextView

    private lateinit var mFreeBlur: AppCompatImageView
    private lateinit var ivFreeColor: AppCompatImageView
    private lateinit var ivFreeBackground: AppCompatImageView

    private lateinit var llFreeColor: RelativeLayout

    private var iFragmentManager: EditorCallback? = null

    /**
     * These defaults are replaced from color resources only when onCreate finds ViewMode.WHITE.
     * initTheme and tintIcon do nothing in DEFAULT mode, so these colors only show in other modes.
     */
    private var themeColor: Int = 0xFF000000.toInt() // 主题色
    private var backColor: Int = 0xFFFFFFFF.toInt() // 背景色


    private var isImmersiveStatusBar = false

    /**
     * Path of the current background image. initData clears it when a custom image is active, and
     * the shop result or a sticker tap replaces it.
     */
    private var freePath: String? = null
    private var isCustomImage: Boolean = false
    /**
     * Index into stickerList; -1 means no sticker is highlighted. It is recomputed from freePath
     * whenever a new list arrives.
     */
    private var freePosition = -1
    /**
     * Palette index. -1 marks a custom color. The color tab reads a preset color from the adapter
     * for every value except 1.
     */
    private var colorPosition = 1
    private var isShowColor = false
    /**
     * Blur strength, mirrored by the seek bar and its label. The default of 5 is also the fallback
     * when the arguments lack "freeRadius".
     */
    private var freeRadius = 5

    private var isCustomColor = false
    /**
     * The same list object is given to StickerAdapter and to setData. It is cleared and refilled
     * only on the Main dispatcher inside the observer.
     */
    private val stickerList = ArrayList<FreeSticker>()
    private var customColorItem: ColorItem? = null
    /**
     * Snapshot built once by refreshFreeSettings at the end of initRecycler. The Cancel button
     * hands it back to listManager.
     */
    private var freeSettings: FreeSettings? = null
    private var listManager: EffectHost? = null
    private var stickerAdapter: StickerAdapter? = null
    /**
     * Holds a shop-returned path whose index was 0 or not found in the current list. The observer
     * resolves it when the next list arrives, then clears it.
     */
    private var pendingPath: String? = null

    private lateinit var mFreeCancel: AppCompatImageButton
    private lateinit var mFreeOk: AppCompatImageButton

    /** Free Background selection */
    private lateinit var mFreeColorLayout: LinearLayoutCompat
    private var freeColorAdapter: BrushColorAdapter? = null
    private var selectedColor: Int = -1
    private var pathChange = false

    private lateinit var mFreeCustomColor: AppCompatImageView
    private lateinit var mFreeCustomColorSelect: AppCompatImageView
    private lateinit var mFreeCustomColorSelectBorder: AppCompatTextView

    /**
     * Called for a palette pick: stores index and color, applies them as the effect range, and
     * drops custom-color mode so the plain custom button shows again.
     */
    override fun onColorPreviewed(color: Int, position: Int) {
        colorPosition = position
        selectedColor = color
        listManager?.setEffectRange(selectedColor, position)
        isCustomColor = false
        updateCustomColorViews(false)
    }

    /**
     * The order matters. initData must fill the state fields that initRecycler reads. initView
     * must bind the views before initRecycler and initTheme touch them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView(view)
        initRecycler()
        initTheme()
    }

    /**
     * If the activity is not an EditorCallback, iFragmentManager stays null and type stays
     * DEFAULT. listManager is then also null, so every effect call in this class is skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity
        if (activity is EditorCallback) {
            iFragmentManager = activity
        }
        iFragmentManager?.let {
            type = it.viewMode
        }
        if (type == ViewMode.WHITE) {
            themeColor =
                ContextCompat.getColor(requireContext(), ColorRes.editor_theme_color)
            backColor =
                ContextCompat.getColor(requireContext(), ColorRes.editor_theme_white_background)
        }
    }

    /**
     * The loading flag doubles as the custom-image flag: true shows the blur row and selects and
     * tints the blur icon, and false hides and untints it.
     */
    override fun onLoadingChanged(isLoading: Boolean) {
        isCustomImage = isLoading
        if (isCustomImage) {
            mFreeBlur.isSelected = true
            llFreeBlur.visibility = View.VISIBLE
            tintIcon(mFreeBlur, true)
        } else {
            mFreeBlur.isSelected = false
            llFreeBlur.visibility = View.GONE
            tintIcon(mFreeBlur, false)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(LayoutIds.editor_fragment_free_background, container, false)
    }

    /**
     * Binds every lateinit view and registers this fragment as the listener. Any handler that
     * touches these fields relies on this having run first.
     */
    fun initView(view: View) {
        tvFreeShop = view.findViewById(ViewIds.editor_free_shop)
        tvFreeCustom = view.findViewById(ViewIds.editor_free_custom)
        mFeeRecycler = view.findViewById(ViewIds.editor_free_recycler)
        mFreeColorRecycler = view.findViewById(ViewIds.editor_free_color_recycler)
        mEditorFreeBottom = view.findViewById(ViewIds.editor_free_bottom)
        mFreeTitle = view.findViewById(ViewIds.editor_free_title)
        llFreeBlur = view.findViewById(ViewIds.ll_free_blur)
        mFreeSeekBar = view.findViewById(ViewIds.editor_free_seekBar)
        mFeeText = view.findViewById(ViewIds.editor_free_text)
        mFreeValue = view.findViewById(ViewIds.editor_free_value)
        mFreeBlur = view.findViewById(ViewIds.editor_free_blur)
        ivFreeColor = view.findViewById(ViewIds.editor_free_color)
        ivFreeBackground = view.findViewById(ViewIds.editor_free_background)
        llFreeColor = view.findViewById(ViewIds.ll_free_color)
        mFreeCancel = view.findViewById(ViewIds.editor_freeCancel)
        mFreeOk = view.findViewById(ViewIds.editor_freeOk)
        mFreeColorLayout = view.findViewById(ViewIds.editor_free_color_layout)
        mFreeCustomColor = view.findViewById(ViewIds.editor_free_custom_color)
        mFreeCustomColorSelect = view.findViewById(ViewIds.editor_free_custom_color_select)
        mFreeCustomColorSelectBorder =
            view.findViewById(ViewIds.editor_free_custom_color_select_border)
        tvFreeShop.setOnClickListener(this)
        tvFreeCustom.setOnClickListener(this)
        mFreeCancel.setOnClickListener(this)
        mFreeOk.setOnClickListener(this)
        mFreeSeekBar.setOnSeekBarChangeListener(this)
        mFreeBlur.setOnClickListener(this)

        mFreeCustomColor.setOnClickListener(this)
        mFreeCustomColorSelectBorder.setOnClickListener(this)
        ivFreeColor.setOnClickListener(this)
        ivFreeBackground.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            // Cancel passes the fragment to showFragment, reapplies the setup snapshot held in
            // freeSettings, and then calls redoEffect.
            ViewIds.editor_freeCancel -> {
                iFragmentManager?.showFragment(this)
                listManager?.setEffect(freeSettings)
                listManager?.redoEffect()
            }
            ViewIds.editor_freeOk -> {
                iFragmentManager?.showFragment(this)
                listManager?.undoEffect()
            }
            // Clears the current effect before opening FreeBackgroundActivity with the current
            // freePosition. The chosen result returns through onActivityResult with requestCode.
            ViewIds.editor_free_shop -> {
                if (activity != null) {
                    listManager?.clearEffect()
                    val intent = Intent(activity, FreeBackgroundActivity::class.java)
                    intent.putExtra("selectPosition", freePosition)
                    intent.putExtra(ShopConstants.IMMERSIVE_STATUS_BAR, isImmersiveStatusBar)
                    intent.putExtra("key_shop_style_type", EditorConfig.getDefaultTheme())
                    startActivityForResult(intent, requestCode)
                    requireActivity().overridePendingTransition(
                        AnimationResources.shop_enter,
                        AnimationResources.shop_exit,
                    )
                }
            }
            // Hides the palette, resets the effect, and marks a custom image; the tab selections
            // are left unchanged.
            ViewIds.editor_free_custom -> {
                mFreeColorLayout.visibility = View.GONE
                listManager?.resetEffect()
                isCustomImage = true
            }
            ViewIds.editor_free_blur -> {
                // When blur is already selected, tapping collapses the row. Otherwise it hides the
                // sticker and palette rows, deselects the other two tabs and clears the sticker
                // highlight with -1. Either way the current freeRadius is sent as the effect
                // strength.
                if (mFreeBlur.isSelected) {
                    mFreeBlur.isSelected = false
                    llFreeBlur.visibility = View.GONE
                    tintIcon(mFreeBlur, false)
                } else {
                    mFeeRecycler.visibility = View.GONE
                    mFreeColorLayout.visibility = View.GONE
                    ivFreeBackground.isSelected = false
                    ivFreeColor.isSelected = false
                    mFreeBlur.isSelected = true
                    tintIcon(mFreeBlur, true)
                    llFreeBlur.visibility = View.VISIBLE
                    mFreeColorLayout.visibility = View.GONE
                    // stickerAdapter is created in initRecycler during onViewCreated, before any
                    // click can arrive.
                    stickerAdapter!!.setSelectPosition(-1)
                }
                listManager?.setEffectStrength(freeRadius)
            }
            ViewIds.editor_free_color -> {
                mFreeBlur.isSelected = false
                mFeeRecycler.visibility = View.GONE
                mFreeColorLayout.visibility = View.VISIBLE
                ivFreeColor.isSelected = true
                ivFreeBackground.isSelected = false
                llFreeBlur.visibility = View.GONE
                // A custom color forces index -1, so the palette highlights no preset and
                // selectedColor keeps the picked custom color.
                if (isCustomColor) {
                    colorPosition = -1
                }
                isShowColor = true
                setFreeColor(true)
                // Index 1 skips the lookup and keeps selectedColor as it is. Example: with
                // colorPosition 3 and no custom color, selectedColor becomes getColorAt(3) and
                // index 3 is highlighted. With a custom color, index -1 is highlighted and the
                // custom color is kept.
                if (colorPosition != 1) {
                    freeColorAdapter?.let {
                        if (!isCustomColor) {
                            selectedColor = it.getColorAt(colorPosition)
                        }
                        it.setSelectedIndex(colorPosition)
                    }
                }
                listManager?.setEffectRange(selectedColor, colorPosition)
            }
            // Reselects the last freePosition through onStickerSelected. That sends the sticker's
            // effect again only when the index is inside the list.
            ViewIds.editor_free_background -> {
                mFeeRecycler.visibility = View.VISIBLE
                mFreeColorLayout.visibility = View.GONE
                ivFreeColor.isSelected = false
                ivFreeBackground.isSelected = true
                onStickerSelected(freePosition)
            }
            // Opens the color popup seeded with the last custom ColorItem. The change callback
            // acts only when iFragmentManager is set: it stores the item, applies it with index
            // -1, clears the palette highlight and shows the custom swatch.
            ViewIds.editor_free_custom_color, ViewIds.editor_free_custom_color_select_border -> {
                val colorPickerDialog = ColorPopupWindow(activity, customColorItem, type)
                colorPickerDialog.setListener(object : ColorPopupWindow.ColorPickListener {
                    override fun onColorChanged(color: Int, colorItem: ColorItem?) {
                        iFragmentManager?.let {
                            customColorItem = colorItem
                            colorPosition = -1
                            selectedColor = color
                            listManager?.applyEffectParams(
                                selectedColor,
                                colorPosition,
                                customColorItem
                            )
                            freeColorAdapter!!.setSelectedIndex(colorPosition)
                            isCustomColor = true
                            updateCustomColorViews(true)
                        }
                    }

                    override fun onConfirm(color: Int) {

                    }
                })
                colorPickerDialog.showAt(v)
            }
        }
    }


    /**
     * true hides the plain custom-color button and shows the selected swatch with its border;
     * false does the reverse.
     */
    private fun updateCustomColorViews(isCustom: Boolean) {
        if (isCustom) {
            mFreeCustomColor.visibility = View.GONE
            mFreeCustomColorSelect.visibility = View.VISIBLE
            mFreeCustomColorSelectBorder.visibility = View.VISIBLE
        } else {
            mFreeCustomColor.visibility = View.VISIBLE
            mFreeCustomColorSelect.visibility = View.GONE
            mFreeCustomColorSelectBorder.visibility = View.GONE
        }
    }

    /**
     * Only the label and freeRadius follow the drag. The effect is sent once, in
     * onStopTrackingTouch, not at every step.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        freeRadius = progress
        mFreeValue.text = "$progress"
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        listManager?.setEffectStrength(freeRadius)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for this request code is handled; any other result leaves the panel
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            freePath = data!!.getStringExtra("freePath")
            // A returned position of -1 with an empty path moves the panel to sticker 0 and
            // palette index 1. It shows the palette and applies the color range. The color is
            // reset to -1 unless a custom color is active.
            if (data.getIntExtra("freePosition", 0) == -1 && TextUtils.isEmpty(freePath)) {
                pathChange = false
                freePosition = 0
                stickerAdapter!!.setSelectPosition(freePosition)
                colorPosition = 1
                if (!isCustomColor) {
                    selectedColor = -1
                }
                freeColorAdapter!!.setSelectedIndex(colorPosition)
                isShowColor = true
                setFreeColor(true)
                listManager?.setEffectRange(selectedColor, colorPosition)
            } else {
                ivFreeBackground.isSelected = false
                mFreeBlur.isSelected = false
                llFreeBlur.visibility = View.GONE
                isCustomImage = false
                pathChange = true
                // Index 0 and "not found" are both stored in pendingPath and treated as 0.
                // Example: a path missing from the list gives -1, so pendingPath holds the path
                // and freePosition becomes 0. The next list emission then looks the path up again.
                freePosition = indexOfSticker(freePath)
                if (freePosition <= 0) {
                    pendingPath = freePath
                    freePosition = 0
                }
                // The list may still be empty or stale here, so highlighting and scrolling happen
                // only when the index is inside it.
                if (stickerAdapter != null && freePosition < stickerList.size) {
                    stickerAdapter!!.setSelectPosition(freePosition)
                    mFeeRecycler.smoothScrollToPosition(freePosition)
                }
                isShowColor = false
                // Position 0 also puts the palette back to index 1, keeping any custom color.
                if (freePosition == 0) {
                    colorPosition = 1
                    if (!isCustomColor) {
                        selectedColor = -1
                    }
                    freeColorAdapter?.setSelectedIndex(colorPosition)
                }
                setFreeColor(isShowColor)
                // The effect name is sent even when freePosition is only the placeholder 0 for a
                // pending path.
                listManager?.setEffectName(freePath, freePosition)
            }
        }
    }

    /**
     * Also called from the background tab with the stored freePosition. An index outside the list,
     * such as -1, only clears the blur state and highlight and sends no effect.
     */
    override fun onStickerSelected(position: Int) {

        isCustomImage = false
        freePosition = position
        llFreeBlur.visibility = View.GONE
        mFreeBlur.isSelected = false
        stickerAdapter?.setSelectPosition(position)
        tintIcon(mFreeBlur, false)
        if (position >= 0 && position < stickerList.size) {
            isShowColor = false
            setFreeColor(false)
            if (listManager != null) {
                freePath = stickerList[position].path
                listManager!!.setEffectName(freePath, position)
            }
        }
    }

    /**
     * Without arguments, every field keeps its declared default and customColorItem stays null.
     */
    private fun initData() {
        if (arguments != null) {
            freePath = requireArguments().getString("freePath")
            colorPosition = requireArguments().getInt("freeColorPosition")
            // The observer has not filled stickerList the first time the view is created, so this
            // gives -1 then. The observer recomputes the index from freePath later.
            freePosition = indexOfSticker(freePath)
            isShowColor = requireArguments().getBoolean("isShowColor")
            isCustomImage = requireArguments().getBoolean("isCustomImage")
            freeRadius = requireArguments().getInt("freeRadius", 5)

            isImmersiveStatusBar =
                requireArguments().getBoolean("isImmersiveStatusBar", false)
            if (isCustomImage) {
                freePath = null
            }
            isCustomColor = requireArguments().getBoolean("isCustomColor", false)
            // Missing keys fall back to 0, 1 and 360. Whenever arguments exist, the color popup
            // therefore always receives a ColorItem.
            val moveX =
                requireArguments().getFloat("moveX", 0.0f)
            val moveY =
                requireArguments().getFloat("moveY", 1.0f)
            val hue = requireArguments().getFloat("hue", 360.0f)
            customColorItem = ColorItem().apply {
                setHue(hue)
                setMoveY(moveY)
                setMoveX(moveX)
            }
        }
    }

    /**
     * Linear search for the first sticker with an equal path. It returns -1 for a null or empty
     * path, an empty list or no match.
     */
    private fun indexOfSticker(path: String?): Int {
        var position = -1
        for (i in 0 until stickerList.size) {
            if (!TextUtils.isEmpty(path) && path == stickerList[i].path) {
                position = i
                break
            }
        }
        return position
    }

    private var cutoutRepository: CutoutRepository? = null

    private fun initRecycler() {
        cutoutRepository =
            CutoutRepositoryProvider.getInstance(activity).getRepository()
        val gridLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        mFeeRecycler.layoutManager = gridLayoutManager
        stickerAdapter = StickerAdapter(activity, stickerList)
        stickerAdapter?.setShowTitle(false)
        stickerAdapter?.setThemeStyle(type, themeColor)
        mFeeRecycler.adapter = stickerAdapter
        stickerAdapter?.setListener(this)
        // Null when the activity is not an EditorCallback; every later listManager call then does
        // nothing.
        listManager = iFragmentManager?.stickerHost


        val cutoutDataViewModel = ViewModelProvider.AndroidViewModelFactory
            .getInstance(requireActivity().application)
            .create(CutoutDataViewModel::class.java)

        // Tied to the view's lifecycle. Each emission starts one coroutine, and the list is
        // modified in place on the IO dispatcher.
        cutoutDataViewModel.pages.observe(viewLifecycleOwner) {
            it?.let {
                launch(exceptionHandler) {
                    // File checks and filtering run on the IO dispatcher; the shared list and the
                    // adapter are touched only after switching back to Main.
                    val fresh = withContext(Dispatchers.IO) {
                        for (i in it.indices) {
                            val sticker = it[i]
                            // a downloaded sticker whose file is gone is reset to not downloaded
                            if (sticker.downloadState == 2 && !TextUtils.isEmpty(sticker.path) && !File(
                                    sticker.path
                                ).exists()
                            ) {
                                // Resets a sticker whose file is missing and writes the change
                                // back to the repository on a new thread, without waiting for it
                                // to finish.
                                sticker.setDownloadState(1)
                                sticker.setProgress(0)
                                sticker.setDownloadProgress(0)
                                it[i] = sticker
                                Thread {
                                    cutoutRepository?.updateFreeSticker(sticker)
                                }.start()
                            }
                        }
                        val result = ArrayList<FreeSticker>()
                        it.forEach {
                            // Only states 0 and 2 are kept. Example: a state-2 sticker whose file
                            // is gone was just set to 1 above, so it is left out of the list.
                            if (it.downloadState == 0 || it.downloadState == 2)
                                result.add(it)
                        }
                        result
                    }

                    withContext(Dispatchers.Main) {
                        stickerList.clear()
                        stickerList.addAll(fresh)
                        stickerAdapter!!.setData(stickerList)
                        // A pending shop path takes priority while the panel shows sticker 0 with
                        // no palette. Otherwise, unless a custom image is active, the palette view
                        // selects 0 and the image view finds freePath again.
                        if (freePosition == 0 && !isShowColor && !TextUtils.isEmpty(pendingPath)) {
                            freePosition = indexOfSticker(pendingPath)
                            stickerAdapter!!.setSelectPosition(freePosition)
                            pendingPath = null
                        } else if (!isCustomImage) {
                            freePosition = if (isShowColor) {
                                0
                            } else {
                                indexOfSticker(freePath)
                            }
                            stickerAdapter!!.setSelectPosition(freePosition)
                            setFreeColor(isShowColor)
                        }
                        // Guards the scroll, since the index can be -1 or the list can be empty.
                        if (freePosition in 0..(stickerList.size - 1))
                            mFeeRecycler.smoothScrollToPosition(freePosition)
                    }

                }


            }
        }

        /** Free Background Selection */
        val gridLayoutManager2 =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        mFreeColorRecycler.layoutManager = gridLayoutManager2
        freeColorAdapter = BrushColorAdapter(activity)
        mFreeColorRecycler.adapter = freeColorAdapter
        freeColorAdapter?.setListener(this)

        // The first highlight uses the index from initData; before the list arrives this is often
        // -1.
        stickerAdapter!!.setSelectPosition(freePosition)

        // The palette stays visible only when freePosition is exactly 0. Example: -1 from an empty
        // list hides it.
        if (freePosition != 0) {
            mFreeColorLayout.visibility = View.GONE
        }

        if (isCustomColor) {
            colorPosition = -1
        }
        // Index -1 when a custom color is active, so no preset is highlighted.
        freeColorAdapter?.setSelectedIndex(colorPosition)

        mFreeValue.text = "$freeRadius"
        mFreeSeekBar.progress = freeRadius
        if (isCustomImage) {
            mFreeBlur.isSelected = true
            llFreeBlur.visibility = View.VISIBLE
        }

        if (!isCustomColor && !isCustomImage) {
            ivFreeBackground.isSelected = true
        }

        updateCustomColorViews(isCustomColor)
        // Must run after freeColorAdapter exists, because refreshFreeSettings reads a color from
        // it. The snapshot reflects the state before the sticker list arrives.
        refreshFreeSettings()
    }

    private fun refreshFreeSettings() {
        val settings = FreeSettings()
        freeSettings = settings
        settings.setRadius(freeRadius)
        settings.setPath(freePath)
        settings.setCustomImage(isCustomImage)
        settings.setPosition(freePosition)
        settings.setShowColor(isShowColor)
        settings.setColorPosition(colorPosition)
        settings.setColor(freeColorAdapter!!.getColorAt(colorPosition))
        settings.setCustomColor(isCustomColor)
        settings.setColorItem(customColorItem)
    }

    /**
     * Has no effect in DEFAULT mode. In other modes it applies the selected color or the accent
     * color with SRC_ATOP.
     */
    private fun tintIcon(imageView: AppCompatImageView, isSelected: Boolean) {
        if (type != ViewMode.DEFAULT) {
            if (isSelected) {
                imageView.setColorFilter(
                    resources.getColor(ColorRes.editor_color_selected),
                    PorterDuff.Mode.SRC_ATOP,
                )
            } else {
                imageView.setColorFilter(resources.getColor(ColorRes.editor_gallery_color_accent), PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /**
     * Tints the thumb and the progress drawable with themeColor; a missing drawable is skipped.
     */
    private fun tintSeekBar(seekBar: SeekBar) {
        val thumb: Drawable? = seekBar.thumb
        thumb?.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP)
        val progressDrawable: Drawable? = seekBar.progressDrawable
        progressDrawable?.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Applies themeColor and backColor to the buttons, texts, bottom bar and palette only in
     * non-DEFAULT modes. The blur icon is tinted according to isCustomImage.
     */
    private fun initTheme() {
        if (type != ViewMode.DEFAULT) {
            val color =
                ContextCompat.getColor(requireContext(), ColorRes.editor_gallery_color_accent)

            mFreeOk.setColorFilter(themeColor)
            mFreeCancel.setColorFilter(themeColor)
            tvFreeShop.setColorFilter(color)
            tvFreeCustom.setColorFilter(color)
            mEditorFreeBottom.setBackgroundColor(backColor)
            mFreeTitle.setTextColor(themeColor)
            mFreeColorRecycler.setBackgroundColor(backColor)
            mFeeText.setTextColor(themeColor)
            mFreeValue.setTextColor(themeColor)
            tintSeekBar(mFreeSeekBar)
            tintIcon(mFreeBlur, isCustomImage)
        }
    }

    private fun setFreeColor(isShow: Boolean) {
        mFreeColorLayout.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /** Highlights the sticker background at position in the list; -1 highlights none. */
    fun setSelectedPosition(position: Int) {
        freePosition = position
        stickerAdapter?.setSelectPosition(position)
    }

    /** Shows or hides the panel's content. */
    fun setPanelVisible(visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Cancels the coroutines still running for this view before it goes, so their Main-dispatcher
     * blocks cannot touch the old views or adapter.
     */
    override fun onDestroyView() {
        coroutineContext.cancelChildren()
        super.onDestroyView()
    }

}
