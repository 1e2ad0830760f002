package gallery.res;

import com.fenvaro.photos.gallery.simple.R;

/** Themes of the gallery's detail screens: dark (enabled) and light. */
public final class GalleryStyles {
    public static final int DetailThemeEnabled = R.style.GalleryDetailTheme_Dark;
    public static final int DetailThemeDisabled = R.style.GalleryDetailTheme;
}
