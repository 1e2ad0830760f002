/*
 * Opens media named by an incoming intent's data URI and MIME type in a detail viewer. onCreate
 * reads the intent and asks ActionViewModel for a list and start index. Each result is published
 * to the process-wide GalleryLiveData, and the first result also shows the detail fragment. A
 * MemoryUpdatedEvent reloads from the detail fragment's current item, and onDestroy resets both
 * the view model list and the shared count.
 */
package com.fenvaro.photos.gallery.common.lib.ui.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import app.util.EventBusHelper
import com.fenvaro.photos.gallery.common.lib.viewmodel.ActionViewModel
import com.fenvaro.photos.gallery.data.ViewMode
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import gallery.detail.BaseDetailFragment
import gallery.detail.DetailActivity
import com.fenvaro.photos.gallery.simple.GalleryThemes
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import event.MemoryUpdatedEvent

class ActionViewActivity : DetailActivity() {

    private val viewModel4: ActionViewModel by viewModels()
    private var mediaUri: Uri? = null
    private var mimeType: String? = null
    /**
     * Makes sure showDetailFragment runs once; later results only update GalleryLiveData.
     */
    private var hasAdapterInitialized = false

    private fun onMediaLoaded(data: Pair<Int, List<MediaItem>>) {
        // A negative index is clamped to zero, so -1 becomes 0.
        val position = if (data.first < 0) 0 else data.first
        GalleryLiveData.apply {
            (mediaListLiveData as MutableLiveData<List<MediaItem>>).value = data.second
            countLiveData.value = position
        }
        if (!hasAdapterInitialized) {
            hasAdapterInitialized = true
            showDetailFragment()
        }
    }

    private fun loadMedia() {
        // With no URI, nothing is requested, so no result arrives and the detail fragment is not
        // shown.
        mediaUri?.let { uri ->
            viewModel4.provideActionViewList(uri, mimeType)
        }
    }

    override fun isFullScreen2(): Boolean {
        return when (ViewMode.getMode()) {
            // View modes 2, 4 and 5 force full screen; all others use the parent's decision.
            2, 4, 5 -> true
            else -> super.isFullScreen2()
        }
    }

    override fun createDetailFragment(extras: Bundle?): BaseDetailFragment {
        return VideoDetailFragment.newInstance()
    }

    override fun setupWindow(fullScreen: Boolean) {
        setTheme(if (fullScreen) GalleryThemes.selectDetailFullScreen else GalleryThemes.selectDetail)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the detail fragment after the parent has handled it.
        getDetailFragment().onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkGalleryPermissions()
        EventBusHelper.register(this)
        mediaUri = intent.data
        mimeType = intent.type
        loadMedia()
        viewModel4.getActionViewList().observe(this) {
            onMediaLoaded(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
        // Clears the list, then sets the shared count to -1, so this activity's values are not
        // left in GalleryLiveData.
        viewModel4.getActionViewList().value = 0 to emptyList()
        GalleryLiveData.countLiveData.value = -1
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        // If there is no current item, the previous URI and type are kept and the same media is
        // reloaded.
        getDetailFragment().getCurrentItem2()?.let { item ->
            mediaUri = item.uri
            mimeType = item.mimeType
        }
        loadMedia()
    }
}
