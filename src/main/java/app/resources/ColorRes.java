/*
 * Maps the editor's colour resources to int constants, one R.color id each, so screens and panels
 * look them up in one place. Many names are aliases of the same id. A colour id is not a colour:
 * callers must resolve it first, for instance with ContextCompat.getColor, before painting with
 * it.
 */
package app.resources;

import com.fenvaro.camera5.R;

/**
 * Colours of the editor screen.
 */
public final class ColorRes {
    /**
     * Two themes, default and white, each get a colour and a highlight id; all four are separate
     * resources, so picking a theme means picking one of these pairs.
     */
    public static final int defaultThemeColor = R.color.editor_activity_default_theme_color;
    public static final int defaultThemeHighlight = R.color.editor_activity_default_theme_highlight;
    public static final int whiteThemeColor = R.color.editor_activity_white_theme_color;
    public static final int whiteThemeHighlight = R.color.editor_activity_white_theme_highlight;
    public static final int defaultBarColor = R.color.editor_activity_bar;
    public static final int editorBackground = R.color.editor_activity_background;
    public static final int panelBackground = R.color.editor_activity_panel_background;
    public static final int hintText = R.color.editor_activity_hint_text;
    public static final int cutoutBackground = R.color.editor_activity_cutout_background;
    public static final int BORDER_COLOR = R.color.editor_activity_border;
    public static final int defaultBackground = R.color.editor_activity_default_background;
    public static final int editorDefaultColor = R.color.editor_activity_default_color;

    // editor content: names pointing at R
    public static final int HIGHLIGHT = R.color.ec_highlight;
    public static final int accentColor = R.color.ec_accent_color;
    public static final int brushCursor = R.color.ec_brush_cursor;
    public static final int crossColor = R.color.ec_cross_color;
    public static final int swapColor = R.color.ec_swap_color;
    public static final int themeColor = R.color.ec_theme_color;
    public static final int colorWhiteDefault = R.color.ep_color_white_default;
    public static final int colorWhiteAccent = R.color.ep_color_white_accent;
    /**
     * whiteThemeTextColor shares ep_white_theme_text_color with whiteThemeTint, themedIconTint,
     * colorCloseTint and white_mode_primary_color; editing that resource recolours all five, so
     * giving one of them its own colour means pointing it at a new resource.
     */
    public static final int whiteThemeTextColor = R.color.ep_white_theme_text_color;
    /**
     * white_mode_secondary_color holds this same id.
     */
    public static final int whiteThemeSecondaryColor = R.color.ep_white_theme_secondary_color;
    public static final int multipleSelectedText = R.color.ep_multiple_selected_text;
    /**
     * normalText, defaultText and colorDefault all hold ep_normal_text.
     */
    public static final int normalText = R.color.ep_normal_text;
    public static final int selectedText = R.color.ep_selected_text;
    public static final int whiteBackground = R.color.ep_white_background;
    public static final int whiteForeground = R.color.ep_white_foreground;
    public static final int whiteIconFilter = R.color.ep_white_icon_filter;
    public static final int whiteNormal = R.color.ep_white_normal;
    public static final int whiteSelectedIcon = R.color.ep_white_selected_icon;
    public static final int editorAccent = R.color.ep_editor_accent;
    public static final int textSelected = R.color.ep_text_selected;
    public static final int textNormal = R.color.ep_text_normal;
    public static final int textOverlay = R.color.ep_text_overlay;
    /**
     * white_theme_background and white_theme_thumb repeat whiteThemeBackground and whiteThemeThumb
     * under snake-case names, and they compare equal as ints.
     */
    public static final int whiteThemeBackground = R.color.ep_white_theme_background;
    public static final int whiteThemeProgress = R.color.ep_white_theme_progress;
    public static final int whiteThemeText = R.color.ep_white_theme_text;
    public static final int whiteThemeThumb = R.color.ep_white_theme_thumb;
    public static final int white_theme_select = R.color.ep_white_theme_select;
    public static final int white_theme_background = R.color.ep_white_theme_background;
    public static final int white_theme_thumb = R.color.ep_white_theme_thumb;
    public static final int white_theme_track = R.color.ep_white_theme_track;
    /**
     * icon_disabled and disabledIcon hold the same id, while disabledText is a separate resource.
     */
    public static final int icon_disabled = R.color.ep_icon_disabled;
    /**
     * highlight differs from HIGHLIGHT only in case, yet it points at text_editor_highlight rather
     * than ec_highlight, so the two are different resources and easy to swap by mistake.
     */
    public static final int highlight = R.color.text_editor_highlight;
    public static final int selectedButton = R.color.text_editor_selected_button;
    public static final int whiteIcon = R.color.text_editor_white_icon;
    public static final int whiteSliderThumb = R.color.text_editor_white_slider_thumb;
    public static final int whiteSliderTrack = R.color.text_editor_white_slider_track;
    /**
     * These point at editor_ resources that are distinct from similarly named ids above, such as
     * themeColor and defaultThemeColor.
     */
    public static final int editor_theme_color = R.color.editor_theme_color;
    public static final int editor_theme_white_background = R.color.editor_theme_white_background;
    public static final int editor_color_selected = R.color.editor_color_selected;
    public static final int editor_gallery_color_accent = R.color.editor_gallery_color_accent;
    public static final int disabledText = R.color.ep_disabled_text;
    public static final int disabledIcon = R.color.ep_icon_disabled;
    public static final int whiteThemeTint = R.color.ep_white_theme_text_color;
    public static final int filterCategoryColor = R.color.ep_filter_category;
    public static final int defaultText = R.color.ep_normal_text;
    public static final int themedIconTint = R.color.ep_white_theme_text_color;
    public static final int colorDefault = R.color.ep_normal_text;
    public static final int colorCloseTint = R.color.ep_white_theme_text_color;
    public static final int white_mode_primary_color = R.color.ep_white_theme_text_color;
    public static final int white_mode_secondary_color = R.color.ep_white_theme_secondary_color;
}
