package translation

import android.content.Context
import java.util.Locale

/**
 * Turns a default (English) title into the app's localized text: the string resource named after
 * the title (lower case, words joined by '_'), when the app has one.
 */
class TitleTranslator private constructor(private val context: Context) {

    /** The localized text, or null when no string resource carries this title. */
    fun translate(title: String?): String? {
        if (title.isNullOrBlank()) return null
        val name = title.trim().lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]+"), "_")
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id != 0) context.getString(id) else null
    }

    companion object {
        @Volatile
        private var instance: TitleTranslator? = null

        @JvmStatic
        fun getInstance(context: Context?): TitleTranslator? {
            if (context == null) return null
            return instance ?: synchronized(this) {
                instance ?: TitleTranslator(context.applicationContext).also { instance = it }
            }
        }
    }
}
