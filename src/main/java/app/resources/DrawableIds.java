/*
 * Lists the editor's drawable resource ids as int constants: single icons and images, plus sets of
 * matching icons that differ only in style. Each constant holds only an id, so drawing needs it
 * resolved first, for example with ContextCompat.getDrawable.
 */
package app.resources;

import com.fenvaro.camera5.R;

/**
 * Drawables of the editor screen.
 */
public final class DrawableIds {
    /**
     * compareIcon and whiteBackground are the only editor_activity_ drawables.
     */
    public static final int compareIcon = R.drawable.editor_activity_compare;
    public static final int whiteBackground = R.drawable.editor_activity_white_background;

    // editor panels: names pointing at R
    public static final int curvesHandle = R.drawable.curves_handle;
    public static final int placeholderImage = R.drawable.placeholder_image;

    // editor content: names pointing at R
    public static final int deleteIcon = R.drawable.ec_ic_delete;
    /**
     * deleteIcon, rotateIcon, dragIcon, flipIcon and editIcon come from five separate ec_ic_
     * resources.
     */
    public static final int rotateIcon = R.drawable.ec_ic_rotate;
    public static final int dragIcon = R.drawable.ec_ic_drag;
    public static final int flipIcon = R.drawable.ec_ic_flip;
    public static final int editIcon = R.drawable.ec_ic_edit;
    /**
     * tiled_background points at ec_tiled_background, which is a different resource from
     * whiteBackground above.
     */
    public static final int tiled_background = R.drawable.ec_tiled_background;
    /**
     * enableIcon through valueIcon, operateEnableIcon through operateValueIcon, and
     * ic_poster_enable through ic_poster_value are three parallel sets of eight ids in the same
     * order: enable, disable, confirm, show, reset, hide, max, value. Adding a state to one set
     * without the others leaves the sets out of step for any code that picks between them.
     */
    public static final int enableIcon = R.drawable.ep_enable_icon;
    public static final int disableIcon = R.drawable.ep_disable_icon;
    public static final int confirmIcon = R.drawable.ep_confirm_icon;
    public static final int showIcon = R.drawable.ep_show_icon;
    public static final int resetIcon = R.drawable.ep_reset_icon;
    public static final int hideIcon = R.drawable.ep_hide_icon;
    public static final int maxIcon = R.drawable.ep_max_icon;
    public static final int valueIcon = R.drawable.ep_value_icon;
    public static final int operateEnableIcon = R.drawable.ep_operate_enable_icon;
    public static final int operateDisableIcon = R.drawable.ep_operate_disable_icon;
    public static final int operateConfirmIcon = R.drawable.ep_operate_confirm_icon;
    public static final int operateShowIcon = R.drawable.ep_operate_show_icon;
    public static final int operateResetIcon = R.drawable.ep_operate_reset_icon;
    public static final int operateHideIcon = R.drawable.ep_operate_hide_icon;
    public static final int operateMaxIcon = R.drawable.ep_operate_max_icon;
    public static final int operateValueIcon = R.drawable.ep_operate_value_icon;
    public static final int ic_poster_enable = R.drawable.ep_ic_poster_enable;
    public static final int ic_poster_disable = R.drawable.ep_ic_poster_disable;
    public static final int ic_poster_confirm = R.drawable.ep_ic_poster_confirm;
    public static final int ic_poster_show = R.drawable.ep_ic_poster_show;
    public static final int ic_poster_reset = R.drawable.ep_ic_poster_reset;
    public static final int ic_poster_hide = R.drawable.ep_ic_poster_hide;
    public static final int ic_poster_max = R.drawable.ep_ic_poster_max;
    public static final int ic_poster_value = R.drawable.ep_ic_poster_value;
    /**
     * The seven mask icons are separate ids: fill, invert, show, clear, hide, feather and alpha.
     */
    public static final int fillMask = R.drawable.ep_ic_fill_mask;
    public static final int invertMask = R.drawable.ep_ic_invert_mask;
    public static final int showMask = R.drawable.ep_ic_show_mask;
    public static final int clearMask = R.drawable.ep_ic_clear_mask;
    public static final int hideMask = R.drawable.ep_ic_hide_mask;
    public static final int maskFeather = R.drawable.ep_ic_mask_feather;
    public static final int maskAlpha = R.drawable.ep_ic_mask_alpha;
    public static final int typeSelectedMark = R.drawable.ep_type_selected_mark;
    public static final int effectBadgePrimary = R.drawable.ep_effect_badge_primary;
    public static final int effectBadgeSecondary = R.drawable.ep_effect_badge_secondary;
    public static final int itemPlaceholder = R.drawable.ep_item_placeholder;
    /**
     * originFilter is a separate drawable from the lut ones below.
     */
    public static final int originFilter = R.drawable.ep_origin_filter;
    public static final int previewIconThemed = R.drawable.ep_preview_icon_themed;
    public static final int whiteThemeBack = R.drawable.ep_white_theme_back;
    public static final int filterCategoryIcon = R.drawable.ep_filter_category_icon;
    /**
     * The five lut drawables are separate resources: three film ones (warm, cool, fade) and two bw
     * ones (soft, hard).
     */
    public static final int lutFilmWarm = R.drawable.ep_lut_film_warm;
    public static final int lutFilmCool = R.drawable.ep_lut_film_cool;
    public static final int lutFilmFade = R.drawable.ep_lut_film_fade;
    public static final int lutBwSoft = R.drawable.ep_lut_bw_soft;
    public static final int lutBwHard = R.drawable.ep_lut_bw_hard;
}
