/*
 * Shows the recycle bin as a grid on top of ChildAlbumFragment, with a hint about permanent
 * deletion shown while items are selected. On Android 11 or later, restore and delete go through
 * requestRestoreMedia or requestDeleteMedia with request codes 7 and 2, and onActivityResult
 * finishes the work only when the result is RESULT_OK. On older versions a confirmation dialog
 * shows progress and calls the viewModel directly. mediaList is the shared state between the click
 * and the result, so it must hold the same selection until onActivityResult runs.
 */
package com.fenvaro.photos.gallery.common.lib.ui.child

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import callbacks.SelectBarCallback
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.simple.ext.requestDeleteMedia
import com.fenvaro.photos.gallery.simple.ext.requestRestoreMedia
import com.fenvaro.photos.gallery.simple.ui.MediaActionDialogs
import dialogs.PrivacyDialogs
import resources.GalleryIds
import resources.GalleryLayouts
import resources.GalleryStrings
import app.gallery.util.StoragePaths

open class RecycleBinHintFragment : ChildAlbumFragment() {

    companion object {
        /**
         * The given Bundle, which may be null, becomes the fragment arguments unchanged.
         */
        fun newInstance(args: Bundle?): RecycleBinHintFragment {
            val fragment = RecycleBinHintFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in initView; updateSelectCount reads it, so it must be set before any selection
     * update.
     */
    private lateinit var mPermanentlyDeleteHint: AppCompatTextView

    override fun initView(view: View) {
        super.initView(view)
        mPermanentlyDeleteHint = view.findViewById(GalleryIds.cgallery_recycleBin_hint)
        // number of days items are kept in the recycle bin
        val str1 = if (StoragePaths.isAndroid11OrLater) "30" else "15"
        // The day count is placed into the recycleBinHint format string, so on Android 11 the hint
        // carries "30".
        mPermanentlyDeleteHint.text = getString(GalleryStrings.recycleBinHint, str1)
        gallerySelectBar.setRecycler(true)
        mTitle.setText(GalleryStrings.recycleBinTitle)
    }

    override fun updateSelectCount(list: List<GalleryItem>) {
        super.updateSelectCount(list)
        // Unlike the private album hint, this one depends only on the selection and not on the
        // Android version.
        if (list.isNotEmpty()) {
            mPermanentlyDeleteHint.visibility = View.VISIBLE
        } else {
            mPermanentlyDeleteHint.visibility = View.GONE
        }
    }

    override fun loadAlbumData() {
        viewModel.getRecyclerBinList(
            mediaType = 0,
            spanCount = getColumnCount(),
            containAd = false
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code is ignored, which leaves both mediaList and the selection
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // result of the delete request
                2 -> {
                    if (StoragePaths.isAndroid11OrLater) {
                        // The action uses mediaList as it was filled in onDeleteClick just before
                        // the request was sent.
                        viewModel.dropMedia(mediaList)
                        clearSelection()
                    }
                }

                // result of the restore request
                7 -> {
                    if (StoragePaths.isAndroid11OrLater) {
                        // The items are restored first and their recycle records removed
                        // afterwards, both from the same mediaList.
                        viewModel.restoreFromRecyclerBin(mediaList)
                        viewModel.removeRecycleRecords(mediaList)
                        clearSelection()
                    }
                }
            }
        }
    }

    private val actionListener = object : SelectBarCallback {

        override fun onRestoreClick() {
            // On this path nothing changes in the viewModel until onActivityResult gets request
            // code 7 with RESULT_OK.
            if (StoragePaths.isAndroid11OrLater) {
                mediaList.run {
                    clear()
                    addAll(getSelectedItems())
                    requestRestoreMedia(
                        mediaList,
                        7
                    )
                }
            } else {
                this@RecycleBinHintFragment.context?.run {
                    // The list is refilled inside the confirm callback, so the selection at the
                    // moment of confirmation is what gets restored.
                    PrivacyDialogs.showRemoveDialog(this){
                        mediaList.run {
                            clear()
                            addAll(getSelectedItems())
                            privateRepo.showProgress(GalleryStrings.restoreProgress)
                            viewModel.restoreFromRecyclerBin(mediaList)
                        }
                    }
                }
            }
        }

        override fun onDeleteClick() {
            // Request code 2 sent here must match the branch in onActivityResult that finishes the
            // deletion.
            if (StoragePaths.isAndroid11OrLater) {
                mediaList.run {
                    clear()
                    addAll(getSelectedItems())
                    requestDeleteMedia(
                        mediaList,
                        2
                    )
                }
            } else {
                this@RecycleBinHintFragment.context?.run {
                    MediaActionDialogs.showDeleteDialog(this,
                        false){
                        mediaList.run {
                            clear()
                            addAll(getSelectedItems())
                            // The progress indicator is shown before dropMedia so that it covers
                            // the whole deletion.
                            privateRepo.showProgress(GalleryStrings.deleteProgress)
                            viewModel.dropMedia(mediaList)
                        }
                    }
                }
            }
        }
    }

    override fun getActionCallback(): SelectBarCallback? {
        return actionListener
    }

    override fun getLayoutId(): Int {
        return GalleryLayouts.recycleBinFragment
    }
}
