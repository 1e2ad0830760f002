/*
 * Album fragment without a banner. It reads albums from the activity-scoped LibViewModel and uses
 * span count 7. When the sort summary updates, it asks the view model to refresh the file manager
 * album instead of the camera album.
 */
package com.fenvaro.photos.gallery.album

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import album.AlbumData
import com.fenvaro.photos.gallery.common.lib.ui.album.BaseAlbumFragment
import com.fenvaro.photos.gallery.viewmodel.LibViewModel
import gallery.R
import sort.SortManager

class SimpleAlbumFragment : BaseAlbumFragment() {
    companion object {
        fun newInstance(
            bundle: Bundle?
        ): SimpleAlbumFragment {
            return SimpleAlbumFragment().apply {
                arguments = bundle
            }
        }
    }
    /**
     * This is the same activity-scoped instance that the activity's other fragments use.
     */
    private val viewModel: LibViewModel by activityViewModels()

    override fun getLayoutResId(): Int = R.layout.fragment_album

    override fun getSpanCount(): Int = 7

    override fun onSummaryUpdated(sortManager: SortManager) {
        viewModel.refreshFileManagerAlbum()
    }

    override fun getAlbumLiveData(): LiveData<AlbumData> {
        return viewModel.albums
    }


}
