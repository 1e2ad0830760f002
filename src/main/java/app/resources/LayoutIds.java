/*
 * Lists the editor screen's layout resource ids as int constants, used to inflate its screen,
 * panels, list items and popups. Most field names follow the resource name in camel or snake case,
 * but some differ, so searching for a field by its resource name can miss it.
 */
package app.resources;

import com.fenvaro.camera5.R;

/**
 * Layouts of the editor screen.
 */
public final class LayoutIds {
    public static final int photoEditor = R.layout.photo_editor;
    /**
     * layerItem points at layer_item, which is a different layout from layerPopupItem further
     * down.
     */
    public static final int layerItem = R.layout.layer_item;

    // editor panels: names pointing at R
    public static final int backgroundItem = R.layout.background_item;
    public static final int categoryItem = R.layout.category_item;
    public static final int cutoutShapeItem = R.layout.cutout_shape_item;
    public static final int editor_dialog = R.layout.editor_dialog;
    public static final int itemBorderImage = R.layout.item_border_image;
    public static final int itemBorderThumb = R.layout.item_border_thumb;
    public static final int itemCategoryFx = R.layout.item_category_fx;
    public static final int itemCoverList = R.layout.item_cover_list;
    public static final int itemFileCheck = R.layout.item_file_check;
    /**
     * itemPosterCover, itemPosterCoverCircle, posterCoverItem, posterCover and posterCoverMultiple
     * are five different resources, and picking the wrong one inflates a different view tree.
     */
    public static final int itemPosterCover = R.layout.item_poster_cover;
    public static final int itemPosterCoverCircle = R.layout.item_poster_cover_circle;
    public static final int itemTool = R.layout.item_tool;
    public static final int pathItem = R.layout.path_item;
    public static final int posterCoverItem = R.layout.poster_cover_item;
    public static final int thumbnailItem = R.layout.thumbnail_item;
    public static final int fragmentEditorCollage = R.layout.fragment_editor_collage;
    /**
     * tabItem and tabItemAlternate are two separate layouts.
     */
    public static final int tabItem = R.layout.tab_item;
    public static final int tabItemAlternate = R.layout.tab_item_alternate;
    public static final int fragmentCategoryOperate = R.layout.fragment_category_operate;
    /**
     * posterOperate and poster_operate_fragment point at poster_operate and
     * poster_operate_fragment, two different resources despite the near-identical field names.
     */
    public static final int posterOperate = R.layout.poster_operate;
    public static final int poster_operate_fragment = R.layout.poster_operate_fragment;
    public static final int fragmentFreeOperate = R.layout.fragment_free_operate;
    public static final int posterRatio = R.layout.poster_ratio;
    /**
     * posterRatio and ratioItem are different layouts, poster_ratio and ratio_item.
     */
    public static final int ratioItem = R.layout.ratio_item;
    public static final int dialogPopupTypeSwitch = R.layout.dialog_popup_type_switch;
    public static final int categoryFragment = R.layout.category_fragment;
    public static final int categoryMultipleItem = R.layout.category_multiple_item;
    public static final int fragmentEditorSticker = R.layout.fragment_editor_sticker;
    public static final int brushColorItem = R.layout.brush_color_item;
    public static final int effectItem = R.layout.effect_item;
    public static final int filterThumbItem = R.layout.filter_thumb_item;
    public static final int freeBackgroundItem = R.layout.free_background_item;
    public static final int textBackgroundItem = R.layout.text_background_item;
    public static final int colorPopup = R.layout.color_popup;
    public static final int fragmentCategoryTune = R.layout.fragment_category_tune;
    public static final int category_skin_fragment = R.layout.category_skin_fragment;
    public static final int textEditorFragment = R.layout.text_editor_fragment;
    /**
     * fontItem, stickerItem and filterItem have names that drop part of their resource names:
     * text_editor_font_item, free_sticker_item and ep_filter_item.
     */
    public static final int fontItem = R.layout.text_editor_font_item;
    public static final int editor_fragment_free_background = R.layout.editor_fragment_free_background;
    public static final int stickerItem = R.layout.free_sticker_item;
    public static final int layerPopup = R.layout.layer_popup;
    public static final int layerPopupItem = R.layout.layer_popup_item;
    /**
     * filterFragment, styleFilterFragment and filterThumbItem are separate from filterItem, and of
     * these four only filterItem uses an ep_ resource.
     */
    public static final int filterFragment = R.layout.filter_fragment;
    public static final int styleFilterFragment = R.layout.style_filter_fragment;
    public static final int filterItem = R.layout.ep_filter_item;
    public static final int splicingCategoryFragment = R.layout.splicing_category_fragment;
    public static final int posterCover = R.layout.poster_cover;
    public static final int posterCoverMultiple = R.layout.poster_cover_multiple;
    /**
     * layouts_fragment and fragment_collage_border keep snake-case names, as do editor_dialog,
     * category_skin_fragment and editor_fragment_free_background above, so the fields here mix
     * both naming styles.
     */
    public static final int layouts_fragment = R.layout.layouts_fragment;
    public static final int fragment_collage_border = R.layout.fragment_collage_border;
}
