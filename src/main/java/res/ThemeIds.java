/*
 * Maps the detail screens' theme names to two styles: DARK, FILE_MANAGER_DARK and MEDIA_DARK share
 * GalleryDetailTheme_Dark, and the three light names share GalleryDetailTheme.
 */
package res;

/** Themes of the gallery's detail screens, dark and light. */
public final class ThemeIds {
    public static final int DARK = R.style.GalleryDetailTheme_Dark;
    public static final int LIGHT = R.style.GalleryDetailTheme;
    public static final int FILE_MANAGER_DARK = R.style.GalleryDetailTheme_Dark;
    public static final int FILE_MANAGER_LIGHT = R.style.GalleryDetailTheme;
    public static final int MEDIA_DARK = R.style.GalleryDetailTheme_Dark;
    public static final int MEDIA_LIGHT = R.style.GalleryDetailTheme;
}
