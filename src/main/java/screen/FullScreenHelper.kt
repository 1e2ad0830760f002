package screen

import android.app.Activity
import android.view.WindowManager

/** Puts an activity's window in or out of full screen (no status bar). */
object FullScreenHelper {
    fun setFullScreen(activity: Activity, fullScreen: Boolean) {
        if (fullScreen) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }
}
