package com.fenvaro.photos.gallery.simple.ui.detail.camera

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.GalleryThemes
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.viewmodel.SimpleDetailViewModel
import gallery.detail.BaseDetailFragment
import gallery.detail.DetailActivity
import event.MemoryUpdatedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.util.EventBusHelper

/**
 * Camera media detail screen. The launch URI and album path feed SimpleDetailViewModel. Its
 * (count, list) results are copied into GalleryLiveData. The first result also shows the detail
 * fragment and publishes the count. A MemoryUpdatedEvent reloads from the item currently in view.
 * The EventBus registration made in onCreate is undone in onDestroy.
 */
class CameraSimpleDetailActivity : DetailActivity() {
    private val viewModel: SimpleDetailViewModel by viewModels()
    private var mediaUri: Uri? = null
    private var albumPath: String? = null

    override fun setupWindow(fullScreen: Boolean) {
        setTheme(if (fullScreen) GalleryThemes.cameraDetailFullScreen else GalleryThemes.cameraDetail)
    }

    override fun createDetailFragment(extras: Bundle?): BaseDetailFragment {
        return VideoDetailFragment.newInstance()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on to the detail fragment after the activity's own handling.
        getDetailFragment().onActivityResult(requestCode, resultCode, data)
    }

    // The detail page is shown only once, on the first load.
    private var initialLoadDone = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusHelper.register(this)
        mediaUri = intent.data
        // Loading starts only when the intent carries extras. With a data URI but no extras,
        // nothing loads until a MemoryUpdatedEvent arrives.
        intent.extras?.let {
            albumPath = it.getString("key-album-path")
            loadMedia()
        }
        // Every result replaces the shared media list, so later reloads refresh it. The count is
        // set only on the first result.
        viewModel.getAlbumChildrenLiveData().observe(this) { pair ->
            (GalleryLiveData.mediaListLiveData as MutableLiveData<List<MediaItem>>).value = pair.second
            if (!initialLoadDone) {
                initialLoadDone = true
                showDetailFragment()
                // Negative counts are clamped to zero. For example, -1 becomes 0 and 12 stays 12.
                GalleryLiveData.countLiveData.value =
                    if (pair.first.toInt() < 0) 0 else pair.first.toInt()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        // If the fragment has no current item, the previous URI is kept and reloaded.
        getDetailFragment().getCurrentItem2()?.let {
            mediaUri = it.getContentUri()
        }
        loadMedia()
    }

    /**
     * With no URI, no request is made and the observer never fires.
     */
    private fun loadMedia() {
        mediaUri?.let {
            viewModel.getAlbumChildrenListByPath(it, albumPath)
        }
    }
}
