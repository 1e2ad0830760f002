/*
 * Shows the private album as a grid on top of ChildAlbumFragment and puts the shared select bar
 * into private mode. Grid data comes from viewModel.getPrivateData. On Android 11 or later,
 * resuming shows PrivateModeDialog for as long as HomeSettings reports it has not been shown, and
 * selecting items reveals a hint. Select bar actions send the selected items either to
 * restoreFromPrivateAlbum, whose MediaListener callback reloads the grid, or to dropMedia after a
 * delete confirmation.
 */
package com.fenvaro.photos.gallery.common.lib.ui.child

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import callback.ItemChangeCallback
import callbacks.SelectBarCallback
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ui.MediaActionDialogs
import dialogs.PrivacyDialogs
import privacy.PrivateModeDialog
import resources.GalleryIds
import resources.GalleryLayouts
import resources.GalleryStrings
import app.settings.HomeSettings
import app.gallery.util.StoragePaths

open class PrivacyHintFragment : ChildAlbumFragment() {

    companion object {
        fun create() = PrivacyHintFragment()
    }

    /**
     * Assigned in initView, so updateSelectCount must not run before initView or the lateinit
     * access throws.
     */
    private lateinit var mPrivacyHint: AppCompatTextView

    /**
     * One listener instance is reused for every restore request, so each completed restore
     * triggers the same reload.
     */
    private val mediaListener = MediaListener()

    override fun initView(view: View) {
        super.initView(view)
        mTitle.setText(GalleryStrings.privateTitle)
        mPrivacyHint = view.findViewById(GalleryIds.cgallery_privacy_hint)
        gallerySelectBar.setPrivate(true)
    }

    override fun onResume() {
        super.onResume()
        this.context?.run {
            // Both conditions must hold; on older versions the dialog is never offered here.
            if (StoragePaths.isAndroid11OrLater && !HomeSettings.getInstance(this).isPrivateDialogShown()) {
                PrivateModeDialog(this).show()
            }
        }
    }

    override fun updateSelectCount(list: List<GalleryItem>) {
        super.updateSelectCount(list)
        // The hint needs both Android 11 or later and at least one selected item, so an empty
        // selection hides it on every version.
        if (StoragePaths.isAndroid11OrLater && list.isNotEmpty()) {
            mPrivacyHint.visibility = View.VISIBLE
        } else {
            mPrivacyHint.visibility = View.GONE
        }
    }

    override fun loadAlbumData() {
        // The mediaType, stepLength and containAd values are fixed, and only the column count
        // changes with the layout.
        viewModel.getPrivateData(
            mediaType = 0,
            stepLength = 0,
            spanCount = getColumnCount(),
            containAd = false
        )
    }

    private val actionListener = object : SelectBarCallback {

        override fun onPrivateClick() {
            this@PrivacyHintFragment.context?.run {
                // The progress indicator and the restore start only after the dialog confirms, and
                // they receive a copy of the current selection.
                PrivacyDialogs.showAddDialog(this) {
                    privateRepo.showProgress(GalleryStrings.privateProgress)
                    viewModel.restoreFromPrivateAlbum(
                        getSelectedItems().toMutableList(),
                        mediaListener
                    )
                }
            }
        }

        override fun onDeleteClick() {
            this@PrivacyHintFragment.context?.run {
                MediaActionDialogs.showDeleteDialog(this, false) {
                    // The shared mediaList is cleared first so that items from an earlier action
                    // are not dropped along with the current selection.
                    mediaList.run {
                        clear()
                        addAll(getSelectedItems())
                        viewModel.dropMedia(this)
                    }
                    clearSelection()
                }
            }
        }
    }

    override fun getActionCallback(): SelectBarCallback? {
        return actionListener
    }

    override fun getLayoutId(): Int {
        return GalleryLayouts.privateFragment
    }

    private inner class MediaListener : ItemChangeCallback {
        override fun onItemsRestored(items: List<MediaItem>) {
            // On older versions a finished restore does not reload the grid from here.
            if (StoragePaths.isAndroid11OrLater) {
                loadAlbumData()
            }
        }

    }
}
