package slideshow

import android.content.Context

/** How a slideshow runs: the time each item stays on screen, and whether it starts over at the end. */
class SlideShowSetting(val interval: Long, val loop: Boolean) {
    companion object {
        private const val PREFS = "slide_show_settings"

        /** The saved setting; 3 seconds an item, once through, when none was saved. */
        fun from(context: Context): SlideShowSetting {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            return SlideShowSetting(prefs.getLong("interval", 3000L), prefs.getBoolean("loop", false))
        }
    }
}
