package res;

/** Kinds of page the private detail screen tells apart. */
public final class GalleryPageTypes {
    public static final int defaultPage = 0;
    public static final int videoPage = 1;
    public static final int alternatePage = 2;
}
