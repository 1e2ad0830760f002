/*
 * Hosts FileManagerDetailFragment for a single URI from the intent data. It loads the media list
 * through SimpleDetailViewModel with no album path and publishes the results to GalleryLiveData.
 * The event bus registration spans onCreate to onDestroy, and a MemoryUpdatedEvent reloads from
 * the current item.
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

class LibFileManagerDetailActivity : DetailActivity() {
    private var mediaUri: Uri? = null
    private val viewModel by viewModels<SimpleDetailViewModel>()
    private var initialized = false

    override fun setupWindow(isDarkMode: Boolean) {
        setTheme(if (isDarkMode) ThemeIds.FILE_MANAGER_DARK else ThemeIds.FILE_MANAGER_LIGHT)
    }

    override fun createDetailFragment(extras: Bundle?): FileManagerDetailFragment {
        return FileManagerDetailFragment.newInstance(intent?.extras)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getDetailFragment().onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusHelper.register(this)
        mediaUri = intent.data
        // The observer is attached before the first load request.
        viewModel.getAlbumChildrenLiveData().observe(this) { onMediaUpdated(it) }
        loadMedia()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        val item = getDetailFragment().getCurrentItem2()
        if (item != null) {
            mediaUri = item.fileUri
        }
        loadMedia()
    }

    private fun onMediaUpdated(result: Pair<Number, List<MediaItem>>) {
        // A negative count becomes 0, so -1 publishes 0.
        val count: Int = if (result.first.toInt() < 0) 0 else result.first.toInt()
        GalleryLiveData.mediaListLiveData.value = result.second
        // Unlike the camera activity, this republishes the count on every result, not just the
        // first.
        GalleryLiveData.countLiveData.value = count
        // The fragment is shown once, on the first result.
        if (!initialized) {
            initialized = true
            showDetailFragment()
        }
    }

    private fun loadMedia() {
        val uri = mediaUri
        if (uri != null) {
            // Passes null for the album path, unlike the camera activity.
            viewModel.getAlbumChildrenListByPath(uri, null)
        }
    }
}
