package res;

/** Themes of the gallery picker screens, by the names their code uses. */
public final class GalleryStyles {
    public static final int darkTheme = R.style.GallerySelectTheme_Dark;
    public static final int lightTheme = R.style.GallerySelectTheme;
}
