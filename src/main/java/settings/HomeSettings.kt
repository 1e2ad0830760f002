package settings

import android.content.Context
import android.content.SharedPreferences

/**
 * The gallery's own settings, kept in SharedPreferences.
 */
class HomeSettings private constructor(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Set when the stored media must be read again in full (after a database upgrade). */
    fun isNeedRefresh(): Boolean = prefs.getBoolean(KEY_NEED_REFRESH, false)

    fun setNeedRefresh(needRefresh: Boolean) {
        prefs.edit().putBoolean(KEY_NEED_REFRESH, needRefresh).apply()
    }

    companion object {
        private const val PREFS_NAME = "gallery_home_settings"
        private const val KEY_NEED_REFRESH = "need_refresh"

        @Volatile
        private var instance: HomeSettings? = null

        fun getSettings(context: Context): HomeSettings =
            instance ?: synchronized(this) {
                instance ?: HomeSettings(context).also { instance = it }
            }
    }
}
