/*
 * Wires the sticker panel to the host activity. onCreate takes the export callback from an
 * EditorCallback activity, and onViewCreated builds the category strip and then the catalogue
 * strip. Category taps go through the StickerMode numbers to onStart, onUpdate or onEnd on that
 * callback. The catalogue starts empty and is refilled from CutoutDataViewModel's stickers each
 * time they emit.
 */
package com.fenvaro.lib.photos.editor.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import app.callback.EditorHost
import app.editor.EditorCallback
import app.editor.SimpleCallback
import app.resources.ImageResIds
import app.resources.LayoutIds
import app.resources.StringResIds
import app.resources.ViewIds
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import editor.adapter.CategoryAdapter
import editor.adapter.StickerAdapter
import editor.IconInfo
import poster.StickerItem
import repository.CutoutDataViewModel

/**
 * Horizontal list of three sticker categories, a tap forwarded to the host's sticker callback;
 * under it the stickers of the sticker catalogue, a tap laying the sticker on the editor.
 */
class StickerFragment : Fragment(), CategoryAdapter.OnCategoryClickListener {

    private var stickerAdapter: CategoryAdapter? = null
    private lateinit var stickerRecycler: RecyclerView
    /**
     * The host and its exportHost; both remain null if the activity is not an EditorCallback, and
     * category taps then do nothing.
     */
    private var hostListener: EditorCallback? = null
    private var listener: SimpleCallback? = null
    private var stickerItems: MutableList<IconInfo> = mutableListOf()
    /**
     * Latest emitted stickers; the catalogue tap handler reads this field at the moment of the
     * click.
     */
    private var catalogue: List<StickerItem> = emptyList()

    /**
     * Parallel arrays: entry i of the icons, labels and types forms category i, and the types
     * equal the StickerMode positions.
     */
    private val stickerResources = intArrayOf(
        ImageResIds.stickerNoneIcon,
        ImageResIds.stickerFirstIcon,
        ImageResIds.stickerSecondIcon
    )

    private val stickerLabels = intArrayOf(
        StringResIds.stickerNoneLabel,
        StringResIds.stickerFirstLabel,
        StringResIds.stickerSecondLabel
    )

    private val stickerTypes = intArrayOf(0, 1, 2)


    private var selectedMode = StickerMode.getNoneMode()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = activity
        if (context is EditorCallback) {
            hostListener = context
        }
        hostListener?.run {
            listener = exportHost
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragmentEditorSticker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initializeViews must come first because initializeStickers uses the lateinit
        // stickerRecycler.
        initializeViews(view)
        initializeStickers()
        initializeCatalogue(view)
    }

    private fun initializeCatalogue(view: View) {
        val list = view.findViewById<RecyclerView>(ViewIds.editor_sticker_catalogue)
        list.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        val adapter = StickerAdapter(requireContext(), catalogue)
        adapter.setShowTitle(false)
        // Looks up the tapped sticker in catalogue, which the observer below replaces together
        // with the adapter's data, so positions match the list shown. Taps are dropped if the
        // activity is not an EditorHost.
        adapter.setListener { position -> (activity as? EditorHost)?.onStickerSelected(catalogue[position], position) }
        list.adapter = adapter
        ViewModelProvider(this)[CutoutDataViewModel::class.java].stickers.observe(viewLifecycleOwner) {
            catalogue = it
            adapter.setData(it)
        }
    }

    private fun initializeViews(view: View) {
        stickerRecycler = view.findViewById(ViewIds.editor_multiple_sticker_recycler)
    }

    private fun initializeStickers() {
        stickerItems.clear()
        // Loops over stickerResources, so the labels and types arrays must be at least as long.
        for (i in stickerResources.indices) {
            val info = IconInfo(stickerTypes[i], stickerResources[i], stickerLabels[i])
            stickerItems.add(info)
        }

        val requestBuilder: RequestBuilder<Drawable> = Glide.with(this)
                .asDrawable()
                .apply(RequestOptions.noTransformation())
        val layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)

        stickerRecycler.layoutManager = layoutManager

        stickerAdapter = CategoryAdapter(requireContext(), requestBuilder, stickerItems)
        stickerRecycler.adapter = stickerAdapter
        stickerAdapter?.setListener(this)
    }

    /**
     * Position 0 calls onStart, 1 calls onUpdate and 2 calls onEnd; any other position is ignored.
     */
    override fun onItemClick(position: Int) {
        if (position == StickerMode.getNoneMode()) {
            listener?.onStart()
        } else if (position == StickerMode.getFirstMode()) {
            listener?.onUpdate()
        } else if (position == StickerMode.getSecondMode()) {
            listener?.onEnd()
        }
    }

    /**
     * Its companion supplies the mode numbers 0, 1 and 2, which match stickerTypes and the
     * category positions.
     */
    annotation class StickerMode {
        companion object {
            fun getNoneMode() = 0
            fun getFirstMode() = 1
            fun getSecondMode() = 2
        }
    }

}
