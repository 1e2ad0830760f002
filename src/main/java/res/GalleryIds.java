package res;

/** Views of the gallery home's pages, by the names their code uses. */
public final class GalleryIds {
    public static final int fragmentContainer = R.id.fragment_container;
    public static final int detailPrivateContainer = R.id.detail_private_container;
    public static final int toolbar = R.id.toolbar;
    public static final int iv_gift_cover = R.id.iv_gift_cover;
    public static final int menu_gift_switch = R.id.menu_gift_switch;
    public static final int recycler_view = R.id.recycler_view;
    public static final int gallery_bannerAd = R.id.gallery_bannerAd;
    public static final int child_fragment_container = R.id.child_fragment_container;
    public static final int pickerContainer = R.id.select_fragment_container;
}
