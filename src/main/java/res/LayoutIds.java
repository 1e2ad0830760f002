package res;

/** Layouts of the gallery's detail screens. */
public final class LayoutIds {
    public static final int DETAIL = R.layout.fragment_gallery_detail;
}
