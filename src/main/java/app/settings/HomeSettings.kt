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

    /** The screens' orientation mode when none was chosen: 0 portrait, 2 follows the device. */
    fun getDefaultOrientationMode(): Int = prefs.getInt(KEY_DEFAULT_ORIENTATION, 0)

    /** Starts the current orientation mode at [mode]. */
    fun setDefaultOrientationMode(mode: Int) {
        prefs.edit().putInt(KEY_ORIENTATION, mode).apply()
    }

    fun getOrientationMode(): Int = prefs.getInt(KEY_ORIENTATION, getDefaultOrientationMode())

    /** Set when the stored media must be read again in full (after a database upgrade). */
    fun isNeedRefresh(): Boolean = prefs.getBoolean(KEY_NEED_REFRESH, false)

    fun setNeedRefresh(needRefresh: Boolean) {
        prefs.edit().putBoolean(KEY_NEED_REFRESH, needRefresh).apply()
    }

    /** How the timeline groups its items (0 day, 1 month, 2 year); [default] when none is saved. */
    fun getTimeLineGroupMode(default: Int): Int = prefs.getInt(KEY_TIMELINE_GROUP_MODE, default)

    /** The grid's column count the user chose; 0 when none is saved. */
    fun getSavedColumnCount(): Int = prefs.getInt(KEY_COLUMN_COUNT, 0)

    fun saveColumnCount(columnCount: Int) {
        prefs.edit().putInt(KEY_COLUMN_COUNT, columnCount).apply()
    }

    /** The home pager's page shown last (0 photos, 1 albums). */
    fun getLastPage(): Int = prefs.getInt(KEY_LAST_PAGE, 0)

    fun setLastPage(page: Int) {
        prefs.edit().putInt(KEY_LAST_PAGE, page).apply()
    }

    /** The folder of the item the detail screen showed last. */
    fun getLastPath(): String? = prefs.getString(KEY_LAST_PATH, null)

    fun setLastPath(path: String) {
        prefs.edit().putString(KEY_LAST_PATH, path).apply()
    }

    /** The private vault's password; null until one is set. */
    fun getPrivatePassword(): String? = prefs.getString(KEY_PRIVATE_PASSWORD, null)

    fun setPrivatePassword(password: String) {
        prefs.edit().putString(KEY_PRIVATE_PASSWORD, password).apply()
    }

    /** Whether the private album's storage notice was shown. */
    fun isPrivateDialogShown(): Boolean = prefs.getBoolean(KEY_PRIVATE_DIALOG_SHOWN, false)

    fun setPrivateDialogShown(shown: Boolean) {
        prefs.edit().putBoolean(KEY_PRIVATE_DIALOG_SHOWN, shown).apply()
    }

    /** Whether the detail screens play videos without sound. */
    fun isVideoMuted(): Boolean = prefs.getBoolean(KEY_VIDEO_MUTED, false)

    fun setVideoMuted(muted: Boolean) {
        prefs.edit().putBoolean(KEY_VIDEO_MUTED, muted).apply()
    }

    companion object {
        private const val KEY_LAST_PAGE = "last_page"
        private const val KEY_TIMELINE_GROUP_MODE = "timeline_group_mode"
        private const val KEY_COLUMN_COUNT = "column_count"
        private const val KEY_VIDEO_MUTED = "video_muted"
        private const val KEY_LAST_PATH = "last_path"
        private const val KEY_PRIVATE_PASSWORD = "private_password"
        private const val KEY_PRIVATE_DIALOG_SHOWN = "private_dialog_shown"
        private const val KEY_THEME_MODE = "theme_mode"
        private const val KEY_DEFAULT_ORIENTATION = "default_orientation"
        private const val KEY_ORIENTATION = "orientation"
        private const val KEY_NEED_REFRESH = "need_refresh"

        @Volatile
        private var instance: HomeSettings? = null

        @JvmStatic
        fun getInstance(context: Context): HomeSettings =
            instance ?: synchronized(this) {
                instance ?: HomeSettings(context).also { instance = it }
            }
    }
}
