/*
 * Collects drawable resource ids as public static final int constants of two kinds: literal
 * numbers under the letter-named fields, and aliases that copy the value of a drawable field of
 * the imported R class. Nothing here loads or computes anything. A literal id is fixed in source,
 * so it matches a drawable only while the build assigns that same id, whereas an alias takes
 * whatever value R receives. The literal fields are constant expressions, so javac copies their
 * values into each class compiled against them, and an edited value reaches those classes only
 * once they are recompiled.
 */
package app.resources;

import com.fenvaro.camera5.R;

// Raw Android resource ids.
public final class ImageResIds {
    // big letters
    public static final int imageResA = 2131231118;
    /**
     * Each capital letter has a base constant plus constants suffixed 0, 1 and 2, except X, Y and
     * Z, which stop at 1. There is no imageResX2, imageResY2 or imageResZ2, so code that picks a
     * constant by letter and suffix has no 2 value for those three letters.
     */
    public static final int imageResA0 = 2131231455;
    /**
     * The 1-suffixed capital ids have no gaps and follow letter order: imageResA1 is 2131231590
     * and each next letter adds one, so imageResZ1 is 2131231590 + 25 = 2131231615.
     */
    public static final int imageResA1 = 2131231590;
    /**
     * The 2-suffixed capital ids rise with the letter but leave uneven gaps. For example,
     * imageResA2 is 2131231856, imageResB2 is 2131231859 and imageResI2 is 2131231875, so no 2 id
     * can be reached by adding a letter offset to another.
     */
    public static final int imageResA2 = 2131231856;
    /**
     * Base capital ids rise from A to Z but are not contiguous. imageResA through imageResE step
     * by one, but imageResF is 2131231124, so imageResA plus the index 5 for F gives 2131231123,
     * which matches no constant in this class.
     */
    public static final int imageResB = 2131231119;
    /**
     * The 0-suffixed capital ids are one apart only inside two runs: imageResB0 to imageResD0
     * (2131231468 to 2131231470) and imageResF0 to imageResZ0 (2131231543 to 2131231563).
     * imageResA0 at 2131231455 and imageResE0 at 2131231485 sit outside both runs.
     */
    public static final int imageResB0 = 2131231468;
    public static final int imageResB1 = 2131231591;
    public static final int imageResB2 = 2131231859;
    /**
     * No value repeats among the letter constants. Sorted by id, the eight groups do not overlap
     * and come in this order: small base, capital base, small 0, capital 0, small 1, capital 1,
     * small 2, capital 2. A lookup from a letter id back to its name therefore finds at most one
     * match.
     */
    public static final int imageResC = 2131231120;
    public static final int imageResC0 = 2131231469;
    public static final int imageResC1 = 2131231592;
    public static final int imageResC2 = 2131231861;
    public static final int imageResD = 2131231121;
    public static final int imageResD0 = 2131231470;
    public static final int imageResD1 = 2131231593;
    public static final int imageResD2 = 2131231863;
    public static final int imageResE = 2131231122;
    public static final int imageResE0 = 2131231485;
    public static final int imageResE1 = 2131231594;
    public static final int imageResE2 = 2131231864;
    public static final int imageResF = 2131231124;
    /**
     * The run that starts here ends at imageResZ0, 2131231563, and imageResSmallA1 is the very
     * next id, 2131231564. A numeric range over that stretch therefore covers constants from both
     * the capital 0 and the small 1 groups.
     */
    public static final int imageResF0 = 2131231543;
    public static final int imageResF1 = 2131231595;
    public static final int imageResF2 = 2131231866;
    public static final int imageResG = 2131231129;
    public static final int imageResG0 = 2131231544;
    public static final int imageResG1 = 2131231596;
    public static final int imageResG2 = 2131231868;
    public static final int imageResH = 2131231134;
    public static final int imageResH0 = 2131231545;
    public static final int imageResH1 = 2131231597;
    public static final int imageResH2 = 2131231870;
    public static final int imageResI = 2131231135;
    public static final int imageResI0 = 2131231546;
    public static final int imageResI1 = 2131231598;
    public static final int imageResI2 = 2131231875;
    public static final int imageResJ = 2131231136;
    public static final int imageResJ0 = 2131231547;
    public static final int imageResJ1 = 2131231599;
    public static final int imageResJ2 = 2131231877;
    public static final int imageResK = 2131231137;
    public static final int imageResK0 = 2131231548;
    public static final int imageResK1 = 2131231600;
    public static final int imageResK2 = 2131231878;
    public static final int imageResL = 2131231138;
    public static final int imageResL0 = 2131231549;
    public static final int imageResL1 = 2131231601;
    public static final int imageResL2 = 2131231886;
    public static final int imageResM = 2131231151;
    public static final int imageResM0 = 2131231550;
    public static final int imageResM1 = 2131231602;
    public static final int imageResM2 = 2131231887;
    public static final int imageResN = 2131231152;
    public static final int imageResN0 = 2131231551;
    public static final int imageResN1 = 2131231603;
    public static final int imageResN2 = 2131231889;
    public static final int imageResO = 2131231153;
    public static final int imageResO0 = 2131231552;
    public static final int imageResO1 = 2131231604;
    public static final int imageResO2 = 2131231890;
    public static final int imageResP = 2131231156;
    public static final int imageResP0 = 2131231553;
    public static final int imageResP1 = 2131231605;
    public static final int imageResP2 = 2131231891;
    public static final int imageResQ = 2131231159;
    public static final int imageResQ0 = 2131231554;
    public static final int imageResQ1 = 2131231606;
    public static final int imageResQ2 = 2131231892;
    public static final int imageResR = 2131231166;
    public static final int imageResR0 = 2131231555;
    public static final int imageResR1 = 2131231607;
    public static final int imageResR2 = 2131231893;
    public static final int imageResS = 2131231167;
    public static final int imageResS0 = 2131231556;
    public static final int imageResS1 = 2131231608;
    public static final int imageResS2 = 2131231894;
    public static final int imageResT = 2131231168;
    public static final int imageResT0 = 2131231557;
    public static final int imageResT1 = 2131231609;
    public static final int imageResT2 = 2131231895;
    public static final int imageResU = 2131231180;
    public static final int imageResU0 = 2131231558;
    public static final int imageResU1 = 2131231610;
    public static final int imageResU2 = 2131231896;
    public static final int imageResV = 2131231181;
    public static final int imageResV0 = 2131231559;
    public static final int imageResV1 = 2131231611;
    public static final int imageResV2 = 2131231897;
    public static final int imageResW = 2131231189;
    public static final int imageResW0 = 2131231560;
    public static final int imageResW1 = 2131231612;
    public static final int imageResW2 = 2131231899;
    public static final int imageResX = 2131231193;
    public static final int imageResX0 = 2131231561;
    public static final int imageResX1 = 2131231613;
    public static final int imageResY = 2131231197;
    public static final int imageResY0 = 2131231562;
    public static final int imageResY1 = 2131231614;
    public static final int imageResZ = 2131231200;
    public static final int imageResZ0 = 2131231563;
    public static final int imageResZ1 = 2131231615;
    // small letters
    public static final int imageResSmallA = 2131231041;
    /**
     * Every small letter from A to Z has a base constant plus 0, 1 and 2 suffixed ones, so this
     * set has no missing 2 variants, unlike the capital set.
     */
    public static final int imageResSmallA0 = 2131231211;
    /**
     * The small 1 ids run without gaps from imageResSmallA1 at 2131231564 to imageResSmallZ1 at
     * 2131231589. imageResA1 follows at 2131231590, so the small and capital 1 constants together
     * form 52 consecutive ids.
     */
    public static final int imageResSmallA1 = 2131231564;
    /**
     * Small 2 ids are consecutive only from imageResSmallA2 at 2131231616 to imageResSmallP2 at
     * 2131231631. imageResSmallA2 + 16 gives 2131231632, but imageResSmallQ2 is 2131231696, so an
     * offset works for A to P only.
     */
    public static final int imageResSmallA2 = 2131231616;
    /**
     * Small base ids rise with gaps, for example imageResSmallA at 2131231041 and imageResSmallB
     * at 2131231043. imageResSmallZ at 2131231117 sits one below imageResA, so the small and
     * capital base groups meet end to end.
     */
    public static final int imageResSmallB = 2131231043;
    public static final int imageResSmallB0 = 2131231212;
    public static final int imageResSmallB1 = 2131231565;
    public static final int imageResSmallB2 = 2131231617;
    public static final int imageResSmallC = 2131231044;
    public static final int imageResSmallC0 = 2131231217;
    public static final int imageResSmallC1 = 2131231566;
    public static final int imageResSmallC2 = 2131231618;
    public static final int imageResSmallD = 2131231045;
    public static final int imageResSmallD0 = 2131231218;
    public static final int imageResSmallD1 = 2131231567;
    public static final int imageResSmallD2 = 2131231619;
    public static final int imageResSmallE = 2131231046;
    public static final int imageResSmallE0 = 2131231219;
    public static final int imageResSmallE1 = 2131231568;
    public static final int imageResSmallE2 = 2131231620;
    public static final int imageResSmallF = 2131231048;
    public static final int imageResSmallF0 = 2131231223;
    public static final int imageResSmallF1 = 2131231569;
    public static final int imageResSmallF2 = 2131231621;
    public static final int imageResSmallG = 2131231050;
    public static final int imageResSmallG0 = 2131231230;
    public static final int imageResSmallG1 = 2131231570;
    public static final int imageResSmallG2 = 2131231622;
    public static final int imageResSmallH = 2131231056;
    public static final int imageResSmallH0 = 2131231232;
    public static final int imageResSmallH1 = 2131231571;
    public static final int imageResSmallH2 = 2131231623;
    public static final int imageResSmallI = 2131231061;
    public static final int imageResSmallI0 = 2131231233;
    public static final int imageResSmallI1 = 2131231572;
    public static final int imageResSmallI2 = 2131231624;
    public static final int imageResSmallJ = 2131231062;
    public static final int imageResSmallJ0 = 2131231234;
    public static final int imageResSmallJ1 = 2131231573;
    public static final int imageResSmallJ2 = 2131231625;
    public static final int imageResSmallK = 2131231063;
    public static final int imageResSmallK0 = 2131231235;
    public static final int imageResSmallK1 = 2131231574;
    public static final int imageResSmallK2 = 2131231626;
    public static final int imageResSmallL = 2131231067;
    public static final int imageResSmallL0 = 2131231236;
    public static final int imageResSmallL1 = 2131231575;
    public static final int imageResSmallL2 = 2131231627;
    public static final int imageResSmallM = 2131231078;
    public static final int imageResSmallM0 = 2131231237;
    public static final int imageResSmallM1 = 2131231576;
    public static final int imageResSmallM2 = 2131231628;
    public static final int imageResSmallN = 2131231082;
    public static final int imageResSmallN0 = 2131231241;
    public static final int imageResSmallN1 = 2131231577;
    public static final int imageResSmallN2 = 2131231629;
    public static final int imageResSmallO = 2131231083;
    public static final int imageResSmallO0 = 2131231249;
    public static final int imageResSmallO1 = 2131231578;
    public static final int imageResSmallO2 = 2131231630;
    public static final int imageResSmallP = 2131231089;
    public static final int imageResSmallP0 = 2131231319;
    public static final int imageResSmallP1 = 2131231579;
    public static final int imageResSmallP2 = 2131231631;
    public static final int imageResSmallQ = 2131231100;
    public static final int imageResSmallQ0 = 2131231336;
    public static final int imageResSmallQ1 = 2131231580;
    public static final int imageResSmallQ2 = 2131231696;
    public static final int imageResSmallR = 2131231108;
    public static final int imageResSmallR0 = 2131231347;
    public static final int imageResSmallR1 = 2131231581;
    public static final int imageResSmallR2 = 2131231698;
    public static final int imageResSmallS = 2131231110;
    public static final int imageResSmallS0 = 2131231403;
    public static final int imageResSmallS1 = 2131231582;
    public static final int imageResSmallS2 = 2131231699;
    public static final int imageResSmallT = 2131231111;
    public static final int imageResSmallT0 = 2131231405;
    public static final int imageResSmallT1 = 2131231583;
    public static final int imageResSmallT2 = 2131231847;
    public static final int imageResSmallU = 2131231112;
    public static final int imageResSmallU0 = 2131231447;
    public static final int imageResSmallU1 = 2131231584;
    public static final int imageResSmallU2 = 2131231849;
    public static final int imageResSmallV = 2131231113;
    public static final int imageResSmallV0 = 2131231448;
    public static final int imageResSmallV1 = 2131231585;
    public static final int imageResSmallV2 = 2131231850;
    public static final int imageResSmallW = 2131231114;
    public static final int imageResSmallW0 = 2131231449;
    public static final int imageResSmallW1 = 2131231586;
    public static final int imageResSmallW2 = 2131231852;
    public static final int imageResSmallX = 2131231115;
    public static final int imageResSmallX0 = 2131231450;
    public static final int imageResSmallX1 = 2131231587;
    public static final int imageResSmallX2 = 2131231853;
    public static final int imageResSmallY = 2131231116;
    public static final int imageResSmallY0 = 2131231451;
    public static final int imageResSmallY1 = 2131231588;
    public static final int imageResSmallY2 = 2131231854;
    public static final int imageResSmallZ = 2131231117;
    public static final int imageResSmallZ0 = 2131231452;
    public static final int imageResSmallZ1 = 2131231589;
    public static final int imageResSmallZ2 = 2131231855;

    // editor panels: names pointing at R
    public static final int cutoutBackground = R.drawable.cutout_background;
    public static final int itemBackground = R.drawable.item_background;
    public static final int itemNormalBackground = R.drawable.item_normal_background;
    public static final int itemSelectedBackground = R.drawable.item_selected_background;
    public static final int collageBorderNone = R.drawable.collage_border_none;
    /**
     * collageRatio and collageEdit here are drawable ids, while StringResIds declares string ids
     * under the same two names. Both are plain int, so the compiler cannot catch one passed where
     * the other kind is expected. Using both by simple name through static imports is ambiguous
     * and will not compile.
     */
    public static final int collageRatio = R.drawable.collage_ratio;
    public static final int collageEdit = R.drawable.collage_edit;
    public static final int collageBorderSmall = R.drawable.collage_border_small;
    public static final int collageBorderMedium = R.drawable.collage_border_medium;
    public static final int collageBorderLarge = R.drawable.collage_border_large;
    public static final int collageCustom = R.drawable.collage_custom;
    public static final int collageLayoutRow = R.drawable.collage_layout_row;
    public static final int collageLayoutColumn = R.drawable.collage_layout_column;
    public static final int collageLayoutGrid = R.drawable.collage_layout_grid;
    public static final int ratioItemBackgroundStyled = R.drawable.ep_ratio_item_background_styled;
    public static final int whiteOptionBackground = R.drawable.ep_white_option_background;
    /**
     * Most icons from adjustIcon to textIcon share a stem with a ...Title constant in
     * StringResIds. The Alt icons, multipleIcon and multipleIconAlt have no matching title, and
     * nothing here pairs icons with titles, so a caller must choose both itself.
     */
    public static final int adjustIcon = R.drawable.ep_adjust_icon;
    public static final int backgroundIcon = R.drawable.ep_background_icon;
    public static final int backgroundIconAlt = R.drawable.ep_background_icon_alt;
    public static final int cropIcon = R.drawable.ep_crop_icon;
    public static final int cutoutIcon = R.drawable.ep_cutout_icon;
    public static final int cutoutIconAlt = R.drawable.ep_cutout_icon_alt;
    public static final int decorIcon = R.drawable.ep_decor_icon;
    public static final int effectIcon = R.drawable.ep_effect_icon;
    public static final int filterIcon = R.drawable.ep_filter_icon;
    public static final int frameIcon = R.drawable.ep_frame_icon;
    public static final int gridIcon = R.drawable.ep_grid_icon;
    public static final int gridIconAlt = R.drawable.ep_grid_icon_alt;
    public static final int layoutIcon = R.drawable.ep_layout_icon;
    public static final int layoutIconAlt = R.drawable.ep_layout_icon_alt;
    public static final int lightIcon = R.drawable.ep_light_icon;
    public static final int mosaicIcon = R.drawable.ep_mosaic_icon;
    public static final int multipleIcon = R.drawable.ep_multiple_icon;
    public static final int multipleIconAlt = R.drawable.ep_multiple_icon_alt;
    public static final int noteIcon = R.drawable.ep_note_icon;
    public static final int paintIcon = R.drawable.ep_paint_icon;
    public static final int shapeIcon = R.drawable.ep_shape_icon;
    public static final int shapeIconAlt = R.drawable.ep_shape_icon_alt;
    public static final int sharpenChildIcon = R.drawable.ep_sharpen_child_icon;
    public static final int sharpenIcon = R.drawable.ep_sharpen_icon;
    public static final int skinIcon = R.drawable.ep_skin_icon;
    public static final int splitIcon = R.drawable.ep_split_icon;
    public static final int stickerIcon = R.drawable.ep_sticker_icon;
    public static final int stickyIcon = R.drawable.ep_sticky_icon;
    public static final int stickyIconAlt = R.drawable.ep_sticky_icon_alt;
    public static final int textIcon = R.drawable.ep_text_icon;
    /**
     * These three share stems and order with stickerNoneLabel, stickerFirstLabel and
     * stickerSecondLabel in StringResIds. Nothing links the two sets, so an icon and its label
     * must be picked together by the caller.
     */
    public static final int stickerNoneIcon = R.drawable.ep_sticker_none_icon;
    public static final int stickerFirstIcon = R.drawable.ep_sticker_first_icon;
    public static final int stickerSecondIcon = R.drawable.ep_sticker_second_icon;
    public static final int colorNoneSwatch = R.drawable.ep_color_none_swatch;
    public static final int effectNormalBackground = R.drawable.ep_effect_normal_background;
    public static final int effectSelectedBackground = R.drawable.ep_effect_selected_background;
    public static final int effectTintedBackground = R.drawable.ep_effect_tinted_background;
    public static final int defaultProgress = R.drawable.ep_default_progress;
    public static final int hueProgress = R.drawable.ep_hue_progress;
    public static final int temperatureProgress = R.drawable.ep_temperature_progress;
    public static final int whiteProgress = R.drawable.ep_white_progress;

    // editor activity: names pointing at R
    public static final int undoIcon = R.drawable.editor_activity_undo;
    public static final int redoIcon = R.drawable.editor_activity_redo;
    public static final int defaultBackground = R.drawable.editor_activity_white_background;
    public static final int white_theme_mode_bg = R.drawable.ep_white_theme_mode_bg;
    public static final int fillTabIcon = R.drawable.text_editor_tab_fill;
    public static final int strokeTabIcon = R.drawable.text_editor_tab_stroke;
    public static final int glowTabIcon = R.drawable.text_editor_tab_glow;
    public static final int shadowTabIcon = R.drawable.text_editor_tab_shadow;
    /**
     * The five text backgrounds are separate fields named by ordinal word. Code that selects one
     * by index must map 0 to textBackgroundFirst through 4 to textBackgroundFifth itself, because
     * nothing here makes their ids consecutive.
     */
    public static final int textBackgroundFirst = R.drawable.text_editor_background_first;
    public static final int textBackgroundSecond = R.drawable.text_editor_background_second;
    public static final int textBackgroundThird = R.drawable.text_editor_background_third;
    public static final int textBackgroundFourth = R.drawable.text_editor_background_fourth;
    public static final int textBackgroundFifth = R.drawable.text_editor_background_fifth;
    public static final int tabRadioBackground = R.drawable.text_editor_tab_radio_background;
    public static final int colorPreviewOff = R.drawable.text_editor_color_preview_off;
    public static final int colorPreviewOn = R.drawable.text_editor_color_preview_on;
    public static final int layerIcon = R.drawable.ep_layer_icon;
    public static final int layerShown = R.drawable.ep_layer_shown;
    public static final int layerHidden = R.drawable.ep_layer_hidden;
    /**
     * The three toggle names reach only two drawables: toggleIconDefault reads ep_toggle_icon,
     * while toggleIconThemed and toggleIconStyled both read ep_toggle_icon_themed.
     */
    public static final int toggleIconDefault = R.drawable.ep_toggle_icon;
    public static final int toggleIconThemed = R.drawable.ep_toggle_icon_themed;
    /**
     * Because this holds the same id as toggleIconThemed, comparing a stored id cannot show which
     * of the two names set it. A switch also cannot list both as case labels.
     */
    public static final int toggleIconStyled = R.drawable.ep_toggle_icon_themed;
}
