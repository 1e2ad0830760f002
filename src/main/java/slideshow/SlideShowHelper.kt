package slideshow

import android.content.Context

/** Starts a slideshow: hands the saved setting to the screen that runs it. */
class SlideShowHelper(private val context: Context) {
    private var listener: SlideShowListener? = null

    fun setListener(listener: SlideShowListener): SlideShowHelper {
        this.listener = listener
        return this
    }

    fun start() {
        listener?.applySlideShowSetting(SlideShowSetting.from(context))
    }

    interface SlideShowListener {
        fun applySlideShowSetting(setting: SlideShowSetting)
    }
}
