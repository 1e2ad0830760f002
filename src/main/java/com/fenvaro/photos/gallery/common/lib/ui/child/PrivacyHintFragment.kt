package com.fenvaro.photos.gallery.common.lib.ui.child

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import callbacks.MediaChangeListener
import callbacks.SelectBarCallback
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ui.MediaActionDialogs
import dialogs.PrivacyDialogs
import privacy.PrivateModeDialog
import resources.GalleryIds
import resources.GalleryLayouts
import resources.GalleryStrings
import settings.HomeSettings
import app.gallery.util.StoragePaths

open class PrivacyHintFragment : ChildAlbumFragment() {

    companion object {
        fun create() = PrivacyHintFragment()
    }

    private lateinit var mPrivacyHint: AppCompatTextView

    private val mediaListener = MediaListener()

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        title.setText(GalleryStrings.privateTitle)
        mPrivacyHint = view.findViewById(GalleryIds.cgallery_privacy_hint)
        gallerySelectBar.setPrivate(true)
    }

    override fun onResume() {
        super.onResume()
        this.context?.run {
            if (StoragePaths.isAndroid11OrLater() && !HomeSettings.getInstance(this).isPrivateDialogShown()) {
                PrivateModeDialog(this).show()
            }
        }
    }

    override fun updateSelectCount(list: List<GalleryItem>) {
        super.updateSelectCount(list)
        if (StoragePaths.isAndroid11OrLater() && list.isNotEmpty()) {
            mPrivacyHint.visibility = View.VISIBLE
        } else {
            mPrivacyHint.visibility = View.GONE
        }
    }

    override fun loadAlbumData() {
        viewModel.loadPrivateMedia(
            1,
            sortField,
            sort,
            displayMode == 1
        )
    }

    private val actionListener = object : SelectBarCallback {

        override fun onPrivateClick() {
            this@PrivacyHintFragment.context?.run {
                PrivacyDialogs.showAddDialog(this) {
                    privateRepo.showProgress(GalleryStrings.privateProgress)
                    viewModel.changePrivateState(
                        selectedItems,
                        mediaListener
                    )
                }
            }
        }

        override fun onDeleteClick() {
            this@PrivacyHintFragment.context?.run {
                MediaActionDialogs.showDeleteDialog(this, false) {
                    privateMode = true
                }
            }
        }
    }

    override fun getActionCallback(): SelectBarCallback? {
        return actionListener
    }

    override fun getLayoutResId(): Int {
        return GalleryLayouts.privateFragment
    }

    private inner class MediaListener : MediaChangeListener {
        override fun onMediaListChanged(mediaList: MutableList<MediaItem>) {
            if (StoragePaths.isAndroid11OrLater()) {
                loadAlbumData()
            }
        }

    }
}
