package slideshow

import android.os.Handler
import android.os.Looper
import androidx.viewpager2.widget.ViewPager2
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Runs a slideshow on a detail pager: moves to the next of [items] every setting.interval, from
 * the first again at the end when the setting loops, else stops there. [callback] hears when it
 * starts and stops.
 */
class SlideShowControl(
    private val setting: SlideShowSetting,
    private val viewPager: ViewPager2,
    private val items: List<MediaItem>,
    private val callback: Callback?
) {
    private val handler = Handler(Looper.getMainLooper())
    var isRunning = false
        private set

    private val next = object : Runnable {
        override fun run() {
            val position = viewPager.currentItem + 1
            when {
                position < items.size -> viewPager.setCurrentItem(position, true)
                setting.loop && items.isNotEmpty() -> viewPager.setCurrentItem(0, false)
                else -> {
                    stop()
                    return
                }
            }
            handler.postDelayed(this, setting.interval)
        }
    }

    fun start() {
        if (isRunning) return
        isRunning = true
        callback?.onSlideShowStarted()
        handler.postDelayed(next, setting.interval)
    }

    fun stop() {
        if (!isRunning) return
        isRunning = false
        handler.removeCallbacks(next)
        callback?.onSlideShowStopped()
    }

    interface Callback {
        fun onSlideShowStarted()
        fun onSlideShowStopped()
    }
}
