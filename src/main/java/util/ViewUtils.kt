package util

import android.view.View

object ViewUtils {
    /** Enables or disables [view] and dims it while disabled. */
    @JvmStatic
    fun setEnabledState(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        view.alpha = if (enabled) 1f else 0.4f
    }
}
