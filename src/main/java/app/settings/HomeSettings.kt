package app.settings

import android.content.Context
import android.content.SharedPreferences

/**
 * The gallery home's saved settings.
 */
class HomeSettings private constructor(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("home_settings", Context.MODE_PRIVATE)

    /** 1 dark, 0 light, -1 follows the system. */
    fun getThemeMode(): Int = prefs.getInt(KEY_THEME_MODE, -1)

    companion object {
        private const val KEY_THEME_MODE = "theme_mode"

        @Volatile
        private var instance: HomeSettings? = null

        @JvmStatic
        fun getInstance(context: Context): HomeSettings =
            instance ?: synchronized(this) {
                instance ?: HomeSettings(context).also { instance = it }
            }
    }
}
