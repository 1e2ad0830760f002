/*
 * Drives a horizontal tab strip for collage editing. The first three entries are fixed, disabled
 * tool tabs (border, ratio, edit), and the entries after them are collage layouts loaded from
 * TemplateViewModel for the given image count. Tapping a layout forwards it to the host's
 * OverlayCallback with its index shifted down by three. Tapping a tool tab cycles border widths or
 * aspect ratios and swaps that tab's icon. The ItemCallback methods let the overlay report a
 * hand-drawn border or a free aspect ratio back, which puts the custom icon on the matching tab
 * until a preset is chosen again.
 */
package com.fenvaro.lib.photos.editor.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.EditorCallback
import app.editor.ItemCallback
import app.editor.OverlayCallback
import app.layer.BackgroundLayer
import app.resources.DimenRes
import app.resources.ImageResIds
import app.resources.LayoutIds
import app.resources.StringResIds
import app.resources.ViewIds
import app.shape.TabItem2
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import common.util.AspectRatio
import device.navigation.IdMap
import editor.adapter.TabAdapter
import viewmodel.TemplateViewModel

class EditorCollageFragment : Fragment(), TabAdapter.OnTabSelectListener, ItemCallback {

    private var collageAdapter: TabAdapter? = null
    private lateinit var collageRecycler: RecyclerView
    private var collageController: OverlayCallback? = null
    private var hostListener: EditorCallback? = null
    private var editCallback: BackgroundLayer? = null

    private lateinit var borderLayout: LinearLayoutCompat
    private lateinit var radioLayout: LinearLayoutCompat
    private lateinit var editLayout: LinearLayoutCompat
    private var selectedItem: TabItem2<*>? = null
    /**
     * Tool tabs keyed 0 to 2, built once in initializeCollage and placed ahead of the loaded
     * layouts.
     */
    private var layoutItems = IdMap<TabItem2<*>>()
    /**
     * Combined list handed to the adapter: tool tabs first, then layouts, so the layout at adapter
     * position p is loaded item p - 3.
     */
    private var ratioItems = IdMap<TabItem2<*>>()
    /**
     * Number of images the collage holds; read from the arguments and passed to loadCollages.
     */
    private var imageSize = 2
    /**
     * Adapter position of the selected layout; 3 is the first layout after the three tool tabs.
     */
    private var layoutSelectPosition = 3

    private val collageLayoutResources = intArrayOf(
        ImageResIds.collageBorderNone,
        ImageResIds.collageRatio,
        ImageResIds.collageEdit
    )

    private val collageLabelResources = intArrayOf(
        StringResIds.collageBorder,
        StringResIds.collageRatio,
        StringResIds.collageEdit
    )

    /**
     * Adapter positions of the three tool tabs, in the same order as collageLayoutResources and
     * collageLabelResources.
     */
    private var positionBorder = 0
    private val positionRatio = 1
    private val positionEdit = 2
    /**
     * Indexed by curBorder; entry 0 reuses the no-border tab icon.
     */
    private val borderResources = intArrayOf(
        collageLayoutResources[0],
        ImageResIds.collageBorderSmall,
        ImageResIds.collageBorderMedium,
        ImageResIds.collageBorderLarge
    )
    /**
     * Inner sizes sent with each border step, paired by index with the pixel sizes in
     * layoutBorderInnerSize.
     */
    private val borderInnerSizes = intArrayOf(0, 20, 40, 60)
    /**
     * Filled in initializeCollage from dimension resources, so border taps are only valid once the
     * view has been created.
     */
    private lateinit var layoutBorderInnerSize: IntArray
    private val aspectRatios = arrayOf(
        AspectRatio.OneToOne,
        AspectRatio.ThreeToFour
    )

    /**
     * Index into the border arrays; starting at 1, the tab first shows the small border and the
     * first tap moves to step 2.
     */
    private var curBorder = 1
    private var curRatio = 0
    /**
     * These two flags are set once the overlay reports a drawn border or a free ratio, so the
     * custom icon is pushed once per such run; cycling to a preset clears them.
     */
    private var borderDrawn = false
    private var ratioDrawing = false
    /**
     * Both collaborators stay null when the activity is not an EditorCallback; taps then only
     * change the tabs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = activity
        if (context is EditorCallback) {
            hostListener = context
        }
        hostListener?.run {
            collageController = doodleHost
            editCallback = textureTool
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragmentEditorCollage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // extractArguments must run before initializeCollage, which uses layoutSelectPosition to
        // pick the selected layout.
        extractArguments()
        initializeViews(view)
        initializeCollage()
    }

    /**
     * Enabled items are layouts; disabled items are the tool tabs, told apart by their position.
     */
    override fun onItemClick(item: TabItem2<*>?, position: Int) {
        if (item == null) return
        if (item.isEnabled) {
            layoutSelectPosition = position
            selectedItem = item
            collageController?.onItemSelected(item, position - 3, false)
            collageAdapter?.setSelected(layoutSelectPosition)
        } else if (position == positionBorder) {
            // Cycles through the four border steps and wraps, e.g. from 3 the index becomes 4,
            // which exceeds 3, so it resets to 0.
            curBorder += 1
            if (curBorder > borderResources.size - 1) curBorder = 0
            borderDrawn = false
            val tempItem = TabItem2<Any>(borderResources[curBorder])
            tempItem.isEnabled = false
            tempItem.setTitle(requireContext().getString(collageLabelResources[positionBorder]))
            collageAdapter?.updateItem(positionBorder, tempItem)
            collageController?.onSizeChanged(borderInnerSizes[curBorder], layoutBorderInnerSize[curBorder])
            // Returning to no border re-sends the current layout with the flag set to true; if no
            // layout has been chosen yet, nothing is sent.
            if (curBorder == 0) {
                selectedItem?.let {
                    collageController?.onItemSelected(it, (layoutSelectPosition - 3), true)
                }
            }
        } else if (position == positionRatio) {
            // Toggles between the two presets: 0 becomes 1, and 1 becomes 2, which wraps to 0.
            curRatio += 1
            if (curRatio > aspectRatios.size - 1) curRatio = 0
            ratioDrawing = false
            val ratio = aspectRatios[curRatio]
            collageController?.onRatioSelected(curRatio, ratio)
            hostListener?.posterHost?.setLayerItem(position, ratio)
            // The texture tool's tint is 0 for the first preset (1:1) and 3 for the other.
            editCallback?.let {
                if (curRatio == 0) editCallback?.tint = 0 else editCallback?.tint = 3
            }
            val tempItem = TabItem2<Any>(ratio.layoutIconId)
            tempItem.isEnabled = false
            tempItem.setTitle(requireContext().getString(collageLabelResources[positionRatio]))
            collageAdapter?.updateItem(positionRatio, tempItem)
        } else if (position == positionEdit) {
            // Passes this fragment as the ItemCallback so the overlay can answer through onClear
            // and onItemClick(AspectRatio).
            collageController?.onOverlayChanged(this)
        }
    }

    /**
     * Called back when a border is drawn by hand: shows the custom icon and resets curBorder to 0,
     * so the next border tap lands on step 1.
     */
    override fun onClear() {
        if (!borderDrawn) {
            borderDrawn = true
            curBorder = 0
            val tempItem = TabItem2<Any>(ImageResIds.collageCustom)
            tempItem.isEnabled = false
            tempItem.setTitle(requireContext().getString(collageLabelResources[positionBorder]))
            collageAdapter?.updateItem(positionBorder, tempItem)
        }
    }

    /**
     * A ratio equal to a preset selects that preset's index and icon. Any other ratio shows the
     * custom icon once and resets curRatio, so the next ratio tap gives preset 1.
     */
    override fun onItemClick(aspectRatio: AspectRatio) {
        // 处理选择的尺寸
        if (validateAspectRatio(aspectRatio)) {
            val tempItem = TabItem2<Any>(aspectRatio.layoutIconId)
            tempItem.isEnabled = false
            tempItem.setTitle(requireContext().getString(collageLabelResources[positionRatio]))
            collageAdapter?.updateItem(positionRatio, tempItem)
        } else {
            if (!ratioDrawing) {
                ratioDrawing = true
                curRatio = 0
                val tempItem = TabItem2<Any>(ImageResIds.collageCustom)
                tempItem.isEnabled = false
                tempItem.setTitle(requireContext().getString(collageLabelResources[positionRatio]))
                collageAdapter?.updateItem(positionRatio, tempItem)
            }
        }
    }

    private fun extractArguments() {
        arguments?.run {
            layoutSelectPosition = getInt(KEY_LAYOUT_SELECT_POSITION, 3)
        }
    }

    /**
     * Matches by width and height rather than identity; a match also sets curRatio, so the next
     * ratio tap continues from that preset.
     */
    private fun validateAspectRatio(aspectRatio: AspectRatio): Boolean {
        for (i in aspectRatios.indices) {
            if (aspectRatios[i].width == aspectRatio.width) {
                if (aspectRatios[i].height == aspectRatio.height) {
                    curRatio = i
                    return true
                }
            }
        }
        return false
    }

    private fun initializeViews(view: View) {
        borderLayout = view.findViewById(ViewIds.editor_multiple_collage_border)
        radioLayout = view.findViewById(ViewIds.editor_multiple_collage_radio)
        editLayout = view.findViewById(ViewIds.editor_multiple_collage_edit)
        collageRecycler = view.findViewById(ViewIds.editor_multiple_collage_recycler)
    }

    private fun initializeCollage() {
        // Index 0 means no border; the other sizes come from dimension resources in pixels.
        layoutBorderInnerSize = intArrayOf(
            0,
            resources.getDimensionPixelOffset(DimenRes.collageBorderSmall),
            resources.getDimensionPixelOffset(DimenRes.collageBorderMedium),
            resources.getDimensionPixelOffset(DimenRes.collageBorderLarge))

        val linearLayoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        collageRecycler.layoutManager = linearLayoutManager
        val requestBuilder: RequestBuilder<Drawable> = Glide.with(this)
            .asDrawable()
            .apply(RequestOptions.noTransformation())
        collageAdapter = TabAdapter(requireContext(), requestBuilder)
        collageRecycler.adapter = collageAdapter
        collageAdapter!!.setListener(this)
        // Unlike extractArguments, these reads fall back to Bundle.getInt's default of 0 when a
        // key is absent.
        arguments?.let {
            val selected = it.getInt(KEY_LAYOUT_SELECT_POSITION)
            imageSize = it.getInt(KEY_LAYOUT_IMAGE_SIZE)
            collageAdapter!!.setSelected(selected)
        }

        // Only the border tab's icon depends on curBorder; all tool tabs are disabled, so their
        // clicks take the tool branches in onItemClick.
        for (i in collageLayoutResources.indices) {
            val item = if (i == 0) {
                TabItem2<Any>(borderResources[curBorder])
            } else {
                TabItem2<Any>(collageLayoutResources[i])
            }
            item.setTitle(requireContext().getString(collageLabelResources[i]))
            item.isEnabled = false
            layoutItems.put(i, item)
        }

        val loadCollages = ViewModelProvider(this).get(TemplateViewModel::class.java).loadCollages(imageSize)
        loadCollages.observe(viewLifecycleOwner) { items ->
            if (items != null && items.size() > 0) {
                ratioItems.addAll(layoutItems)
                ratioItems.addAll(items)
                // Requires layoutSelectPosition to lie from 3 to the item count plus 2, e.g.
                // positions 3 to 7 when five layouts load.
                selectedItem = items[layoutSelectPosition - 3]
                collageAdapter!!.setItems(ratioItems, layoutSelectPosition)
            }
        }
    }

    companion object {
        /**
         * Argument keys read by extractArguments and initializeCollage.
         */
        private const val KEY_LAYOUT_SELECT_POSITION = "layoutSelectPosition"
        private const val KEY_LAYOUT_IMAGE_SIZE = "imageSize"
    }
}
