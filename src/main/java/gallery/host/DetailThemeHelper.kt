package gallery.host

import android.content.Context
import app.util.ThemeManager
import gallery.res.GalleryStyles

/** The detail screens' theme for the app's dark or light mode. */
object DetailThemeHelper {
    fun getTheme(context: Context): Int =
        if (ThemeManager.getInstance(context).isDarkMode()) GalleryStyles.DetailThemeEnabled
        else GalleryStyles.DetailThemeDisabled
}
