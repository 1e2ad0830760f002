/*
 * Fills the cutout background screen's category titles and stroke list on a background thread. It
 * also tracks a download by mapping WorkManager WorkInfo updates onto a CutoutBackground item and
 * its row in the photo adapter. loadData reads ids and types from the titles and titleTypes
 * arrays, so those arrays and both adapters it touches must be set before it runs. Exceptions
 * thrown in that coroutine go to CutoutExceptionHandler, which only logs them.
 */
package com.fenvaro.lib.photos.editor.view

import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkInfo
import app.resources.ArrayResIds
import device.navigation.StrokeConfig
import editor.BackgroundItem
import editor.ItemInfo
import editor.adapter.PhotoAdapter
import editor.adapter.StrokeAdapter
import editor.adapter.TitleAdapter
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import poster.CutoutBackground

class EditorCutoutBackgroundFragment : Fragment() {

    private lateinit var selectedCategory: ItemInfo
    /**
     * Set when loading starts, on the IO thread.
     */
    private var timestamp: Long = 0
    private lateinit var titles: IntArray
    private lateinit var titleTypes: IntArray
    private val categoryItems: MutableList<ItemInfo> = ArrayList()
    private var titleAdapter: TitleAdapter? = null
    private var backgroundAdapter: PhotoAdapter? = null
    private var strokeAdapter: StrokeAdapter? = null

    private val strokeItems: MutableList<BackgroundItem> = ArrayList()

    private val exceptionHandler2 = CutoutExceptionHandler(CoroutineExceptionHandler, this)

    private val backgroundFragmentTag = "EditorCutoutBackgroundFragment"

    /**
     * Shared by every progress observer, so it holds whatever value the last handled update set.
     */
    private var downloadProgress = 0
    /**
     * Set while a download runs, cleared when it fails, and left as it is on success.
     */
    private var autoSelectPending = false

    private fun loadData() {
        lifecycleScope.launch(exceptionHandler2) {
            withContext(Dispatchers.IO) {
                timestamp = System.currentTimeMillis()
                // Names come from a string array resource read by the same index as titles, so
                // that array must be at least as long as titles.
                val title = requireActivity().resources.getStringArray(ArrayResIds.editor_cutout_title)
                for (i in titles.indices) {
                    val titleInfo = ItemInfo()
                    titleInfo.id = titles[i]
                    titleInfo.type = titleTypes[i]
                    titleInfo.name = title[i]
                    categoryItems.add(titleInfo)
                }
                // Cleared first so that a repeated load replaces the strokes rather than appending
                // them.
                strokeItems.clear()
                strokeItems.addAll(StrokeConfig.strokeItems(resources))
            }
            // Adapters are touched only on the main thread. selectedCategory stays unassigned when
            // there are no titles, and reading it then would throw.
            withContext(Dispatchers.Main) {
                if (categoryItems.size > 0) {
                    selectedCategory = categoryItems[0]
                }
                titleAdapter!!.setItems(categoryItems)
                titleAdapter!!.setSelectPosition(-1)
                strokeAdapter!!.setItems(strokeItems)
            }
        }
    }

    /**
     * Registering under the CoroutineExceptionHandler key makes this element the context's
     * exception handler, so failures in loadData are logged under the fragment's tag.
     */
    inner class CutoutExceptionHandler(key: CoroutineContext.Key<*>, private val fragment: EditorCutoutBackgroundFragment)
        : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(this.fragment.backgroundFragmentTag, " error  =" + exception.message)
        }
    }

    /**
     * Observer for one background at one adapter position; a null background makes updates do
     * nothing, but a null WorkInfo throws.
     */
    private inner class CutoutProgressObserver(private val cutoutBackground: CutoutBackground?,
                                               private val position: Int) : (WorkInfo?) -> Unit {

        override fun invoke(workInfo: WorkInfo?) {
            val data = workInfo!!.progress
            if (cutoutBackground != null) {
                // Starts from the stored progress, so states other than the three handled ones,
                // such as enqueued or cancelled, leave it unchanged.
                downloadProgress = cutoutBackground.progress
                when (workInfo.state) {
                    WorkInfo.State.SUCCEEDED -> {
                        downloadProgress = 100
                        cutoutBackground.status = 0
                        // downloadState follows the state: 0 failed, 1 running, 2 succeeded.
                        cutoutBackground.downloadState = 2
                    }
                    WorkInfo.State.RUNNING -> {
                        autoSelectPending = true
                        // Read from the work's progress data, or 0 when the key is missing.
                        downloadProgress = data.getInt("key-download-progress", 0)
                        cutoutBackground.downloadState = 1
                    }
                    WorkInfo.State.FAILED -> {
                        autoSelectPending = false
                        cutoutBackground.status = 1
                        cutoutBackground.progress = 0
                        cutoutBackground.downloadState = 0
                        downloadProgress = 0
                        Toast.makeText(activity, "Download failed ", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                    }
                }
                // Written back after every update and the row at the observer's position is
                // refreshed.
                cutoutBackground.progress = downloadProgress
                backgroundAdapter!!.updateItem(cutoutBackground, position)
            }
        }
    }

}
