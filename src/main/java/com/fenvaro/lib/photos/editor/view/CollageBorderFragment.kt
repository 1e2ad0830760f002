/*
 * Drives a collage editing panel with three tabs: border sliders, an embedded background fragment
 * and a row of aspect ratios. onCreate reads the host activity's callbacks and theme colors.
 * onViewCreated then binds views, tints them, seeds the sliders from the shared edit state and
 * fills the tab list, so the colors must be resolved before any view is bound. Slider drags, tab
 * taps and ratio picks arrive through the implemented listener interfaces and are passed on to the
 * host's effect callback, the background layer and the optional collage listener.
 */
package com.fenvaro.lib.photos.editor.view

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.EditorCallback
import app.editor.EffectCallback
import app.editor.ItemCallback
import app.layer.BackgroundLayer
import app.layer.EditState
import app.resources.ColorRes
import app.resources.LayoutIds
import app.resources.StringResIds
import app.resources.ViewIds
import common.util.AspectRatio
import editor.adapter.EditItemAdapter
import editor.adapter.RadioAdapter

class CollageBorderFragment : Fragment(), View.OnClickListener, EditItemAdapter.EditItemListener,
    SeekBar.OnSeekBarChangeListener, RadioAdapter.RadioItemListener {
    private lateinit var ibClose: AppCompatImageButton
    private lateinit var editRecycler: RecyclerView
    private lateinit var ibOk: AppCompatImageButton
    private lateinit var editContent: FrameLayout
    private lateinit var llBorder: LinearLayoutCompat
    private lateinit var borderOuterSeekBar: SeekBar
    private lateinit var mBorderInnerSeekBar: SeekBar
    private lateinit var mBorderFilletSeekBar: SeekBar
    private lateinit var mBorderOuterValue: TextView
    private lateinit var mBorderInnerValue: TextView
    private lateinit var mBorderFilletValue: TextView
    private lateinit var llBorderFillet: LinearLayout
    private lateinit var llBorderInner: LinearLayout
    private lateinit var borderInnerGroup: Group
    private lateinit var mBorderOuter: AppCompatImageView
    private lateinit var mBorderInner: AppCompatImageView
    private lateinit var mBorderFillet: AppCompatImageView
    private lateinit var radioRecycler: RecyclerView

    /**
     * Stays null when the hosting activity is not an EditorCallback; every host-derived field
     * below then stays null too, and the calls through them do nothing.
     */
    private var mHostCallback: EditorCallback? = null
    private var editAdapter: EditItemAdapter? = null
    private var contentListener: EffectCallback? = null
    private var editState: EditState? = null
    private var backgroundState: BackgroundLayer? = null
    private var radioAdapter: RadioAdapter? = null

    /**
     * Created on the first visit to the background tab and reused afterwards, so its arguments are
     * built only once.
     */
    private var backgroundFragment: CameraInfo? = null
    /**
     * Only assigned through setMultipleCollageListener, so slider releases and ratio picks notify
     * nobody until that setter is called.
     */
    private var multipleCollageListener: ItemCallback? = null
    /**
     * The order must match TabType: border at 0, background at 1, ratio at 2, since onTabSelected
     * branches on the tapped position.
     */
    private var radioOptionIds = intArrayOf(StringResIds.editor_border, StringResIds.editor_background, StringResIds.editor_ratio)
    private var selectedIds = ArrayList<Int>()
    /**
     * Positions here are the indices passed to onRatioSelected and stored through setTint, so
     * reordering changes what saved indices mean.
     */
    private val ratios = arrayOf(
        AspectRatio.OneToOne, AspectRatio.TwoToThree,
        AspectRatio.ThreeToTwo, AspectRatio.ThreeToFour,
        AspectRatio.FourToThree, AspectRatio.FourToFive,
        AspectRatio.FiveToFour, AspectRatio.NineToSixteen,
        AspectRatio.SixteenToNine
    )

    private var typeStyle = EditorCallback.ViewMode.DEFAULT

    /**
     * Defaults used for DEFAULT and any other non-WHITE mode; only WHITE mode loads theme colors
     * in onCreate.
     */
    private var primaryColor = Color.BLACK
    private var secondaryColor = Color.WHITE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity
        if (activity is EditorCallback) {
            mHostCallback = activity
        }
        mHostCallback?.let {
            typeStyle = it.viewMode
            contentListener = it.adjustHost
            editState = it.zoomTool
            backgroundState = it.getTextureTool()
        }
        if (typeStyle == EditorCallback.ViewMode.WHITE) {
            primaryColor = ContextCompat.getColor(requireContext(), ColorRes.white_mode_primary_color)
            secondaryColor = ContextCompat.getColor(requireContext(), ColorRes.white_mode_secondary_color)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.fragment_collage_border, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        initAdapters()
    }

    private fun bindViews(view: View) {
        ibClose = view.findViewById(ViewIds.editor_collage_edit_close)
        editRecycler = view.findViewById(ViewIds.editor_collage_edit_recycler)
        ibOk = view.findViewById(ViewIds.editor_collage_edit_ok)
        editContent = view.findViewById(ViewIds.editor_collage_edit_content)
        borderOuterSeekBar = view.findViewById(ViewIds.editor_borderOuterSeekBar)
        mBorderInnerSeekBar = view.findViewById(ViewIds.editor_borderInnerSeekBar)
        mBorderFilletSeekBar = view.findViewById(ViewIds.editor_borderFilletSeekBar)
        borderInnerGroup = view.findViewById(ViewIds.editor_borderInnerGroup)
        mBorderOuterValue = view.findViewById(ViewIds.editor_borderOuterValue)
        mBorderInnerValue = view.findViewById(ViewIds.editor_borderInnerValue)
        mBorderFilletValue = view.findViewById(ViewIds.editor_borderFilletValue)
        llBorderFillet = view.findViewById(ViewIds.ll_border_fillet)
        llBorderInner = view.findViewById(ViewIds.ll_border_inner)
        mBorderOuter = view.findViewById(ViewIds.editor_borderOuter)
        mBorderInner = view.findViewById(ViewIds.editor_borderInner)
        mBorderFillet = view.findViewById(ViewIds.editor_borderFillet)
        llBorder = view.findViewById(ViewIds.ll_collage_edit_border)
        radioRecycler = view.findViewById(ViewIds.editor_collage_edit_radio_recycler)
        ibClose.setOnClickListener(this)
        ibOk.setOnClickListener(this)

        borderOuterSeekBar.setOnSeekBarChangeListener(this)
        mBorderInnerSeekBar.setOnSeekBarChangeListener(this)
        mBorderFilletSeekBar.setOnSeekBarChangeListener(this)

        applyBorderColor()
    }

    /**
     * Leaves the layout's own styling in DEFAULT mode; in any other mode it paints icons, value
     * labels and all three sliders with primaryColor.
     */
    private fun applyBorderColor() {
        if (typeStyle != EditorCallback.ViewMode.DEFAULT) {
            mBorderOuter.setColorFilter(primaryColor)
            mBorderOuterValue.setTextColor(primaryColor)
            mBorderInner.setColorFilter(primaryColor)
            mBorderInnerValue.setTextColor(primaryColor)
            mBorderFillet.setColorFilter(primaryColor)
            mBorderFilletValue.setTextColor(primaryColor)
            tintSeekBar(mBorderFilletSeekBar)
            tintSeekBar(mBorderInnerSeekBar)
            tintSeekBar(borderOuterSeekBar)
        }
    }


    /**
     * SRC_ATOP recolors only the drawable's opaque pixels, so the thumb and track keep their
     * shape; a missing drawable is skipped.
     */
    private fun tintSeekBar(seekBar: SeekBar) {
        seekBar.thumb?.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP)
        seekBar.progressDrawable?.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Listeners were attached in bindViews before this runs, so setting progress here also fires
     * onProgressChanged, but with fromUser false, which that method ignores.
     */
    private fun initAdapters() {
        editState?.run {
            val outer = getBorderOuter()
            val inner = getBorderInner()
            val fillet = getBorderFillet()
            val borderVisible = isBorderVisible
            borderOuterSeekBar.progress = outer
            mBorderOuterValue.text = "" + outer
            mBorderInnerSeekBar.progress = inner
            // The inner slider shows a scaled percentage by integer division: progress 37 shows
            // 100 and 18 shows 48 (1800 / 37 = 48.6, truncated).
            mBorderInnerValue.text = ((inner * 100 / 37).toString())
            mBorderFilletSeekBar.progress = fillet
            mBorderFilletValue.text = "" + fillet
            // When the border is hidden, the fillet and inner rows are removed from layout
            // entirely, while the outer row stays.
            llBorderFillet.visibility = if (borderVisible) View.VISIBLE else View.GONE
            llBorderInner.visibility = if (borderVisible) View.VISIBLE else View.GONE
        }

        val manager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        editRecycler.layoutManager = manager
        editAdapter = EditItemAdapter(requireContext())
        editRecycler.adapter = editAdapter
        editAdapter?.setListener(this)

        val manager1 = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        radioRecycler.layoutManager = manager1
        radioAdapter = RadioAdapter(requireContext(), ratios, false)
        radioRecycler.adapter = radioAdapter
        radioAdapter?.setListener(this)

        // Clears the list first so a recreated view does not repeat the tabs.
        selectedIds.clear()
        for (id in radioOptionIds) selectedIds.add(id)
        editAdapter?.setItems(selectedIds)
    }

    /**
     * A null view throws at the !! below.
     */
    override fun onClick(view: View?) {
        val id = view!!.id
        // Close and OK run the same two steps: the effect callback gets onToggle(true), then the
        // host is handed this fragment through showFragment.
        if (id == ViewIds.editor_collage_edit_close) {
            contentListener?.onToggle(true)
            mHostCallback?.showFragment(this@CollageBorderFragment)
        } else if (id == ViewIds.editor_collage_edit_ok) {
            contentListener?.onToggle(true)
            mHostCallback?.showFragment(this@CollageBorderFragment)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Fires once per drag on release, unlike onProgressChanged, which fires for every step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        multipleCollageListener?.onClear()
    }

    /** Positions of the tabs in the edit item list. */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class TabType {
        companion object {
            var BORDER_TAB = 0
                private set
            var EDIT_TAB = 1
                private set
            var RADIO_TAB = 2
                private set
        }
    }

    /**
     * Each tab shows exactly one of the three content areas (background container, border sliders,
     * ratio list) and hides the other two.
     */
    override fun onTabSelected(position: Int) {
        editAdapter?.setSelectedIndex(position)
        // The transaction is committed only in the branch that first creates the background
        // fragment; other taps leave it uncommitted.
        val transaction = requireFragmentManager().beginTransaction()
        if (position == TabType.BORDER_TAB) {
            editContent.visibility = View.GONE
            llBorder.visibility = View.VISIBLE
            radioRecycler.visibility = View.GONE
        } else if (position == TabType.EDIT_TAB) {
            editContent.visibility = View.VISIBLE
            llBorder.visibility = View.GONE
            radioRecycler.visibility = View.GONE
            // On later visits the fragment already sits in the container, so only visibility
            // changes and its state is kept.
            if (backgroundFragment == null) {
                backgroundFragment = CameraInfo()
                contentListener?.onViewAttached(backgroundFragment!!)
                // If no background layer exists, the fragment is attached with no arguments.
                backgroundState?.run {
                    val bundle = Bundle().apply {
                        putInt(
                            "blurRadius", getBlurRadius()
                        )
                        putBoolean("isCustomImage", isCustomImage())
                        putInt(
                            "selectPosition", getImageIndex()
                        )
                        putBoolean("isShowColor", isShowColor())
                        putInt(
                            "pageSelectPosition", getPathIndex()
                        )
                        putInt(
                            "colorPosition", getScaleMode()
                        )
                        putInt("selectColor", getColor())
                        putBoolean("isCustomColor", isPending())
                        // The move and hue values are added only when the layer has a listener;
                        // otherwise those keys are absent from the bundle.
                        listener?.run {
                            putFloat("moveX", moveX)
                            putFloat("moveY", moveY)
                            putFloat("hue", hue)
                        }
                    }
                    backgroundFragment?.arguments = bundle
                }
                // The tag is the string another component can use to look this fragment up in the
                // fragment manager.
                transaction.replace(ViewIds.editor_collage_edit_content, backgroundFragment!!, "CategoryBackgroundFragment")
                transaction.commit()
            }
        } else if (position == TabType.RADIO_TAB) {
            editContent.visibility = View.GONE
            llBorder.visibility = View.GONE
            radioRecycler.visibility = View.VISIBLE
            // The layer's tint holds the last ratio index written by onRatioSelected, so reopening
            // the tab re-highlights and scrolls to that ratio.
            backgroundState?.run {
                radioAdapter?.setSelectedIndex(getTint())
                radioRecycler.smoothScrollToPosition(getTint())
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Programmatic progress changes and a missing effect callback are both ignored, so only
        // drags reach the callback.
        if (fromUser && contentListener != null) {
            when (seekBar) {
                // Each slider uses a different callback method: outer sends onFinish, inner sends
                // onProgress and fillet sends onStart, each with the raw progress value.
                borderOuterSeekBar -> {
                    mBorderOuterValue.text = progress.toString() + ""
                    contentListener?.onFinish(progress)
                }
                mBorderInnerSeekBar -> {
                    // The label uses the same progress * 100 / 37 scaling as initAdapters, but the
                    // callback gets the unscaled progress.
                    mBorderInnerValue.text = (progress * 100 / 37).toString()
                    contentListener?.onProgress(progress)
                }
                mBorderFilletSeekBar -> {
                    mBorderFilletValue.text = progress.toString() + ""
                    contentListener?.onStart(progress)
                }
                else -> {}
            }
        }

    }

    /**
     * An index outside ratios throws before any listener is told.
     */
    override fun onRatioSelected(index: Int) {
        val item = ratios[index]
        contentListener?.onItemChanged(index, item)
        // The ratio goes to up to four receivers in turn: the effect callback, the host's poster
        // host, the adapter's highlight and the background layer's tint. The last of these is read
        // back when the ratio tab is reopened.
        mHostCallback?.posterHost?.setLayerItem(index, item)
        radioAdapter?.setSelectedIndex(index)
        backgroundState?.setTint(index)
        multipleCollageListener?.onItemClick(item)
    }

    fun setMultipleCollageListener(iMultipleCollageStateChangeListener: ItemCallback) {
        this.multipleCollageListener = iMultipleCollageStateChangeListener
    }
}
