/*
 * Supplies one DetailItemFragment per MediaItem to a ViewPager2, giving each page the shared
 * action callback and the dismiss listener. Pages are identified by mediaId, and a cached id list
 * tells FragmentStateAdapter which pages still exist after the owner changes the list.
 */
package gallery.detail

import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.gallery.listener.MediaActionCallback

import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout

class DetailPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val detailList: List<MediaItem>,
    private val pagerCallback: MediaActionCallback,
    private val onDismissListener: DismissFrameLayout.DismissListener
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * A snapshot of the mediaIds in detailList. It is rebuilt only by refreshIds.
     */
    private val itemIds = ArrayList<Long>()

    init {
        refreshIds()
    }

    override fun createFragment(position: Int): Fragment {
        return DetailItemFragment.newInstance(
            detailList[position],
            pagerCallback,
            onDismissListener
        )
    }

    override fun getItemCount(): Int = detailList.size

    /**
     * The item id is the mediaId, and it is -1 for positions outside the list.
     */
    override fun getItemId(position: Int): Long {
        return if (position in detailList.indices) detailList[position].mediaId.toLong() else -1L
    }

    /**
     * FragmentStateAdapter uses this to decide whether to keep a page's fragment after a data
     * change, so it reflects the last refreshIds call.
     */
    override fun containsItem(itemId: Long): Boolean {
        return itemIds.contains(itemId)
    }

    fun refreshIds() {
        itemIds.clear()
        try {
            // The map is built before addAll, so a NullPointerException leaves itemIds empty after
            // it is logged.
            itemIds.addAll(detailList.map { it.mediaId.toLong() })
        } catch (e: NullPointerException) {
            Log.e(TAG, "refreshIds: $e")
        }
    }

    companion object {
        private const val TAG = "DetailPagerAdapter"
    }
}
