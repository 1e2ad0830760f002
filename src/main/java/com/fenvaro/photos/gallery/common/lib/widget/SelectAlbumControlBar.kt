/*
 * Action bar shown while albums are selected, offering rename, delete and mark-top buttons. Its
 * view references are looked up in onFinishInflate, so updateSelection must not run before
 * inflation completes, or the lateinit fields throw. updateSelection enables the buttons from the
 * selection size and sets the mark-top state. Clicks on the three layouts go through onClick to
 * mCallback.
 */
package com.fenvaro.photos.gallery.common.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import n7.GalleryIds
import n7.GalleryStrings
import r7.SelectAlbumCallback

class SelectAlbumControlBar : LinearLayout, View.OnClickListener {
    var mCallback: SelectAlbumCallback? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    fun updateSelection(selectAlbums: List<AlbumItem>) {
        val length = selectAlbums.size
        // Rename and mark-top need exactly one album and delete needs at least one. With 3
        // selected only delete is enabled, and with 0 all are disabled.
        mRenameLayout.isEnabled = length == 1
        mRenameView.isEnabled = length == 1

        mDeleteLayout.isEnabled = length > 0
        mDeleteView.isEnabled = length > 0

        mMarkTopLayout.isEnabled = length == 1
        mMarkTopView.isEnabled = length == 1

        // The selected state follows the first album's isHidden even when more are selected and
        // the button is disabled.
        if (length >= 1) {
            val albumItem = selectAlbums[0]
            mMarkTopView.isSelected = albumItem.isHidden
        } else {
            mMarkTopView.isSelected = false
        }
        // Only a TextView gets its label switched between the cancel and normal mark-top strings.
        if (mMarkTopView is TextView) {
            (mMarkTopView as TextView).setText(if (mMarkTopView.isSelected) GalleryStrings.cancel_mark_top else GalleryStrings.mark_top)
        }
    }


    private lateinit var mRenameLayout: ViewGroup
    private lateinit var mDeleteLayout: ViewGroup
    private lateinit var mMarkTopLayout: ViewGroup
    private lateinit var mRenameView: View
    private lateinit var mDeleteView: View
    private lateinit var mMarkTopView: View

    override fun onClick(v: View?) {
        // A null view or any other id falls through without a callback, and a null mCallback drops
        // the click.
        when (v?.id) {
            GalleryIds.select_rename_layout -> {
                mCallback?.onRenameClick()
            }

            GalleryIds.select_delete_layout -> {
                mCallback?.onDeleteClick()
            }

            GalleryIds.select_mark_top_layout -> {
                mCallback?.onMarkTopClick()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mRenameView = findViewById<View>(GalleryIds.select_rename_view)
        mDeleteView = findViewById<View>(GalleryIds.select_delete_view)
        mMarkTopView = findViewById<View>(GalleryIds.select_mark_top_view)

        mRenameLayout = findViewById<ViewGroup>(GalleryIds.select_rename_layout)
        mRenameLayout.setOnClickListener(this)
        mDeleteLayout = findViewById<ViewGroup>(GalleryIds.select_delete_layout)
        mDeleteLayout.setOnClickListener(this)
        mMarkTopLayout = findViewById<ViewGroup>(GalleryIds.select_mark_top_layout)
        mMarkTopLayout.setOnClickListener(this)
    }
}
