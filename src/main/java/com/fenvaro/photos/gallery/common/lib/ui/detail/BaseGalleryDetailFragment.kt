package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.gallery.util.StoragePaths
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.callback.MediaChangeCallback
import gallery.detail.BaseDetailFragment
import gallery.res.GalleryStrings

open class BaseGalleryDetailFragment : BaseDetailFragment() {

    /**
     * Both rename callbacks pass the new name and path to saveItem for the item captured at
     * construction.
     */
    private class RenameCallback(
        private val fragment: BaseGalleryDetailFragment,
        private val mediaItem: MediaItem
    ) : (String, String) -> Unit {
        override fun invoke(newName: String, newPath: String) {
            fragment.saveItem(mediaItem, newName, newPath)
        }
    }

    private class RenameConfirmCallback(
        private val fragment: BaseGalleryDetailFragment,
        private val mediaItem: MediaItem
    ) : (String, String) -> Unit {
        override fun invoke(newName: String, newPath: String) {
            fragment.saveItem(mediaItem, newName, newPath)
        }
    }

    /**
     * These producers resolve the activity's store, extras and factory, so view models built with
     * them are shared with the host activity; requireActivity throws if the fragment is detached.
     */
    private class ViewModelStoreProducer(private val fragment: Fragment) :
        () -> ViewModelStore {
        override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
    }

    private class CreationExtrasProducer(
        private val extrasProducer: (() -> CreationExtras)?,
        private val fragment: Fragment
    ) : () -> CreationExtras {
        override fun invoke(): CreationExtras {
            // Caller-supplied extras take priority; the activity's defaults apply only when none
            // are given.
            return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
        }
    }

    private class ViewModelFactoryProducer(private val fragment: Fragment)
        : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory =
            fragment.requireActivity().defaultViewModelProviderFactory
    }

    private class MediaItemChangeListener(
        private val mediaFragment: BaseGalleryDetailFragment
    ) : MediaChangeCallback {
        override fun onItemChanged(newItem: MediaItem) {
            // Without a current item there is nothing to patch. Only an item with the same id is
            // updated, in place, and the drag labels are refreshed to match.
            val currentMediaItem = mediaFragment.getCurrentItem2() ?: return
            if (currentMediaItem.id == newItem.id) {
                currentMediaItem.path = newItem.path
                currentMediaItem.displayName = newItem.displayName

                // Show the updated path and name
                mediaFragment.mDragPath.text = newItem.path
                mediaFragment.mDragName.text = newItem.displayName
            }
        }

        override fun onListChanged(oldList: List<MediaItem>, newList: List<MediaItem>) {

            super.onListChanged(oldList, newList)
            // On Android 11 or later the list is replaced only when the old list size equals the
            // fragment's item count, with the toast first. Earlier versions always replace it,
            // toasting only when both lists are non-empty.
            if (StoragePaths.isAndroid11OrLater()) {
                if (oldList.size == mediaFragment.getMediaItems().size) {
                    Toast.makeText(
                        mediaFragment.context,
                        GalleryStrings.media_list_updated,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    mediaFragment.getViewModel().removeAndAddItems(oldList, newList)
                }
            } else {
                mediaFragment.getViewModel().removeAndAddItems(oldList, newList)
                if (oldList.isNotEmpty() && newList.isNotEmpty()) Toast.makeText(
                    mediaFragment.context,
                    GalleryStrings.media_list_updated,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }

        override fun onListDefault(list: List<MediaItem>) {
            super.onListDefault(list)
        }

        override fun onMediaListReady(mediaList: List<MediaItem>) {
            mediaFragment.onItemsChanged(mediaList)
        }

    }

    private class DeleteCurrentAction(
        private val mediaFragment: BaseGalleryDetailFragment
    ) : () -> Unit {
        override fun invoke() {
            // Acts on the current item only, wrapped in a one-element list; it does nothing when
            // there is no current item.
            mediaFragment.getCurrentItem2()?.let {
                mediaFragment.getViewModel().dropMedia(
                    mutableListOf(it),
                    mediaFragment.pickCallback
                )
            }
        }
    }

    private class RemoveCurrentAction(
        private val mediaFragment: BaseGalleryDetailFragment
    ) : () -> Unit {
        override fun invoke() {
            mediaFragment.getCurrentItem2()?.let {
                mediaFragment.getViewModel().removeMedia(mutableListOf(it))
            }
        }
    }

    private class VisibilityCallback(
        private val mediaFragment: BaseGalleryDetailFragment
    ) : (Boolean) -> Unit {
        override fun invoke(state: Boolean) {
            mediaFragment.setFavoriteState(state)
        }

    }
}
