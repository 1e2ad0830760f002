/*
 * Hosts CameraDetailFragment for a camera-opened item. The intent's data URI and album-path extra
 * feed SimpleDetailViewModel, whose album-children results are published to GalleryLiveData. The
 * fragment is shown only once the first result arrives. The activity is on the event bus from
 * onCreate to onDestroy, and each MemoryUpdatedEvent repeats the load.
 */
package com.fenvaro.photos.gallery.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import gallery.detail.DetailActivity
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.viewmodel.SimpleDetailViewModel
import event.MemoryUpdatedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import res.ThemeIds
import app.util.EventBusHelper

class LibCameraDetailActivity : DetailActivity() {
    private var mediaUri: Uri? = null
    private var albumPath: String? = null
    private val viewModel by viewModels<SimpleDetailViewModel>()
    private var initialized = false

    override fun setupWindow(isDarkMode: Boolean) {
        setTheme(if (isDarkMode) ThemeIds.DARK else ThemeIds.LIGHT)
    }

    override fun createDetailFragment(extras: Bundle?): CameraDetailFragment {
        // The extras parameter is ignored in favour of the intent's own extras.
        return CameraDetailFragment.newInstance(intent?.extras)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getDetailFragment().onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusHelper.register(this)
        mediaUri = intent.data
        val extras = intent.extras
        // Without extras, no initial load is requested here.
        if (extras != null) {
            albumPath = extras.getString("key-album-path")
            loadMedia()
        }
        checkGalleryPermissions()
        viewModel.getAlbumChildrenLiveData().observe(this) { onMediaUpdated(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        val item = getDetailFragment().getCurrentItem2()
        if (item != null) {
            // The reload is keyed on the item now on screen rather than on the URI first opened.
            mediaUri = item.fileUri
        }
        loadMedia()
    }

    private fun onMediaUpdated(result: Pair<Number, List<MediaItem>>) {
        GalleryLiveData.mediaListLiveData.value = result.second
        // Only the first result shows the fragment and sets the count; later results replace the
        // list but leave the count unchanged.
        if (!initialized) {
            initialized = true
            showDetailFragment()
            // Negative counts clamp to zero, so -1 becomes 0 and 12 stays 12.
            val count: Int = if (result.first.toInt() < 0) 0 else result.first.toInt()
            GalleryLiveData.countLiveData.value = count
        }
    }

    private fun loadMedia() {
        val uri = mediaUri
        if (uri != null) {
            viewModel.getAlbumChildrenListByPath(uri, albumPath)
        }
    }
}
