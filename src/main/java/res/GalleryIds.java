/*
 * Maps the gallery home's view names to the matching R.id values, so page code reads them from
 * this class. Each field copies one R.id constant and holds no logic.
 */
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
    /**
     * Named after the picker rather than after its view's own id, select_fragment_container.
     */
    public static final int pickerContainer = R.id.select_fragment_container;
    /**
     * The select_* ids come in pairs, a _layout and a _view, for each of share, collage, favorite,
     * rename, delete, more, recover and decrypt.
     */
    public static final int select_share_layout = R.id.select_share_layout;
    public static final int select_collage_layout = R.id.select_collage_layout;
    public static final int select_favorite_layout = R.id.select_favorite_layout;
    public static final int select_rename_layout = R.id.select_rename_layout;
    public static final int select_delete_layout = R.id.select_delete_layout;
    public static final int select_more_layout = R.id.select_more_layout;
    public static final int select_recover_layout = R.id.select_recover_layout;
    public static final int select_decrypt_layout = R.id.select_decrypt_layout;
    public static final int select_share_view = R.id.select_share_view;
    public static final int select_collage_view = R.id.select_collage_view;
    public static final int select_favorite_view = R.id.select_favorite_view;
    public static final int select_rename_view = R.id.select_rename_view;
    public static final int select_delete_view = R.id.select_delete_view;
    public static final int select_more_view = R.id.select_more_view;
    public static final int select_recover_view = R.id.select_recover_view;
    public static final int select_decrypt_view = R.id.select_decrypt_view;
    /**
     * The only select_* id without a _layout and _view partner.
     */
    public static final int select_collage_ad_icon = R.id.select_collage_ad_icon;
}
