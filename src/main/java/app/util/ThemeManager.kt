/*
 * Process-wide theme state whose mode is read once from HomeSettings on first creation. The
 * context is replaced on every getInstance call and held weakly. When it is gone, the night flag
 * reads as 0 and following the system yields light.
 */
package app.util

import android.content.Context
import android.content.res.Configuration
import app.settings.HomeSettings
import java.lang.ref.WeakReference

class ThemeManager {
    private var contextRef: WeakReference<Context>? = null
    private var themeMode = 0
    private var themeSettings: HomeSettings? = null

    fun isDarkMode(): Boolean {
        val context = contextRef?.get()
        // The night bits are masked out of uiMode; mode 1 forces dark, -1 follows these bits, and
        // any other mode is light.
        val uiMode = context?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
            ?: 0
        // 1 为深色模式，-1 为跟随系统
        return themeMode == 1 || themeMode == -1 && uiMode == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Only ever switches to forced dark; passing false leaves the mode unchanged.
     */
    fun setDarkMode(isDark: Boolean) {
        if (isDark) {
            themeMode = 1
        }
    }

    companion object {
        private var instance: ThemeManager? = null

        fun getInstance(context: Context): ThemeManager {
            if (instance == null) {
                val manager = ThemeManager()
                manager.themeSettings = HomeSettings.getInstance(context)
                manager.themeMode = manager.themeSettings!!.getThemeMode()
                manager.contextRef = WeakReference(context)
                instance = manager
            } else {
                instance!!.contextRef = WeakReference(context)
            }
            return instance as ThemeManager
        }
    }
}
