package res;

/** Views of the gallery home's pages, by the names their code uses. */
public final class GalleryIds {
    public static final int fragmentContainer = R.id.fragment_container;
    public static final int detailPrivateContainer = R.id.detail_private_container;
}
