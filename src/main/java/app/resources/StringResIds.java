/*
 * Collects string resource ids as public static final int constants: literal numbers under the
 * letter-named fields, then aliases that copy string fields of the imported R class. No text is
 * resolved here; callers receive bare ints. A literal matches a string only while the build
 * assigns that same id, and as a constant expression it is copied into each class compiled against
 * it. Some aliases read the same R field, so one id can appear under more than one name.
 */
package app.resources;

import com.fenvaro.camera5.R;

// Raw Android resource ids.
public final class StringResIds {
    // capital letters
    public static final int stringResA = 2131886523;
    /**
     * Capital letters get only a base constant and a 0-suffixed one, 52 constants for A to Z. No
     * capital here has a 1 or 2 suffix, unlike in ImageResIds.
     */
    public static final int stringResA0 = 2131886631;
    /**
     * Base capital ids rise from A to Z with uneven gaps. stringResA (2131886523) to stringResB
     * (2131886537) is 14 apart, while stringResM through stringResS step by one (2131886572 to
     * 2131886578). No letter offset from stringResA gives another letter's id.
     */
    public static final int stringResB = 2131886537;
    /**
     * stringResA0 to stringResC0 are consecutive (2131886631 to 2131886633), then stringResD0
     * jumps to 2131886649. The 0 ids keep rising, with gaps, up to stringResZ0 at 2131886683.
     */
    public static final int stringResB0 = 2131886632;
    public static final int stringResC = 2131886545;
    public static final int stringResC0 = 2131886633;
    public static final int stringResD = 2131886546;
    public static final int stringResD0 = 2131886649;
    public static final int stringResE = 2131886547;
    public static final int stringResE0 = 2131886651;
    public static final int stringResF = 2131886550;
    public static final int stringResF0 = 2131886653;
    public static final int stringResG = 2131886552;
    public static final int stringResG0 = 2131886654;
    public static final int stringResH = 2131886563;
    public static final int stringResH0 = 2131886655;
    public static final int stringResI = 2131886564;
    public static final int stringResI0 = 2131886656;
    public static final int stringResJ = 2131886566;
    public static final int stringResJ0 = 2131886658;
    public static final int stringResK = 2131886570;
    public static final int stringResK0 = 2131886659;
    public static final int stringResL = 2131886571;
    public static final int stringResL0 = 2131886663;
    public static final int stringResM = 2131886572;
    public static final int stringResM0 = 2131886666;
    public static final int stringResN = 2131886573;
    public static final int stringResN0 = 2131886667;
    public static final int stringResO = 2131886574;
    public static final int stringResO0 = 2131886668;
    public static final int stringResP = 2131886575;
    public static final int stringResP0 = 2131886670;
    public static final int stringResQ = 2131886576;
    public static final int stringResQ0 = 2131886671;
    public static final int stringResR = 2131886577;
    public static final int stringResR0 = 2131886672;
    public static final int stringResS = 2131886578;
    public static final int stringResS0 = 2131886673;
    public static final int stringResT = 2131886580;
    public static final int stringResT0 = 2131886674;
    public static final int stringResU = 2131886582;
    public static final int stringResU0 = 2131886675;
    public static final int stringResV = 2131886583;
    public static final int stringResV0 = 2131886676;
    public static final int stringResW = 2131886584;
    public static final int stringResW0 = 2131886678;
    public static final int stringResX = 2131886585;
    public static final int stringResX0 = 2131886681;
    public static final int stringResY = 2131886586;
    public static final int stringResY0 = 2131886682;
    public static final int stringResZ = 2131886587;
    public static final int stringResZ0 = 2131886683;
    // small letters
    public static final int stringResSmallA = 2131886113;
    /**
     * Every small letter has a base and a 0 constant, but only A to L have a 1. stringResSmallM1
     * through stringResSmallZ1 do not exist, so a lookup by letter and suffix finds no 1 from M
     * onward.
     */
    public static final int stringResSmallA0 = 2131886588;
    /**
     * The small 1 ids rise with wide gaps, from 2131886686 for A1 to 2131887123 for L1. For
     * example, J1 at 2131887042 is 259 above I1 at 2131886783.
     */
    public static final int stringResSmallA1 = 2131886686;
    /**
     * Sorted by value, the letter groups here do not overlap and run small base, capital base,
     * small 0, capital 0, small 1. stringResSmallZ is 2131886522 and stringResA is the next id,
     * 2131886523, so no id appears under two letter names.
     */
    public static final int stringResSmallB = 2131886119;
    public static final int stringResSmallB0 = 2131886591;
    public static final int stringResSmallB1 = 2131886689;
    public static final int stringResSmallC = 2131886120;
    public static final int stringResSmallC0 = 2131886594;
    public static final int stringResSmallC1 = 2131886714;
    public static final int stringResSmallD = 2131886210;
    public static final int stringResSmallD0 = 2131886595;
    public static final int stringResSmallD1 = 2131886728;
    public static final int stringResSmallE = 2131886234;
    /**
     * Small 0 ids are consecutive from stringResSmallE0 (2131886600) to stringResSmallV0
     * (2131886617). After that they spread out: W0 is 2131886619, X0 2131886623, Y0 2131886625 and
     * Z0 2131886627.
     */
    public static final int stringResSmallE0 = 2131886600;
    public static final int stringResSmallE1 = 2131886729;
    public static final int stringResSmallF = 2131886235;
    public static final int stringResSmallF0 = 2131886601;
    public static final int stringResSmallF1 = 2131886746;
    public static final int stringResSmallG = 2131886276;
    public static final int stringResSmallG0 = 2131886602;
    public static final int stringResSmallG1 = 2131886768;
    public static final int stringResSmallH = 2131886307;
    public static final int stringResSmallH0 = 2131886603;
    public static final int stringResSmallH1 = 2131886778;
    public static final int stringResSmallI = 2131886329;
    public static final int stringResSmallI0 = 2131886604;
    public static final int stringResSmallI1 = 2131886783;
    public static final int stringResSmallJ = 2131886336;
    public static final int stringResSmallJ0 = 2131886605;
    public static final int stringResSmallJ1 = 2131887042;
    public static final int stringResSmallK = 2131886393;
    public static final int stringResSmallK0 = 2131886606;
    public static final int stringResSmallK1 = 2131887073;
    public static final int stringResSmallL = 2131886398;
    public static final int stringResSmallL0 = 2131886607;
    public static final int stringResSmallL1 = 2131887123;
    public static final int stringResSmallM = 2131886421;
    public static final int stringResSmallM0 = 2131886608;
    public static final int stringResSmallN = 2131886433;
    public static final int stringResSmallN0 = 2131886609;
    public static final int stringResSmallO = 2131886434;
    public static final int stringResSmallO0 = 2131886610;
    public static final int stringResSmallP = 2131886438;
    public static final int stringResSmallP0 = 2131886611;
    public static final int stringResSmallQ = 2131886442;
    public static final int stringResSmallQ0 = 2131886612;
    public static final int stringResSmallR = 2131886443;
    public static final int stringResSmallR0 = 2131886613;
    public static final int stringResSmallS = 2131886492;
    public static final int stringResSmallS0 = 2131886614;
    public static final int stringResSmallT = 2131886494;
    public static final int stringResSmallT0 = 2131886615;
    public static final int stringResSmallU = 2131886503;
    public static final int stringResSmallU0 = 2131886616;
    public static final int stringResSmallV = 2131886518;
    public static final int stringResSmallV0 = 2131886617;
    public static final int stringResSmallW = 2131886519;
    public static final int stringResSmallW0 = 2131886619;
    public static final int stringResSmallX = 2131886520;
    public static final int stringResSmallX0 = 2131886623;
    public static final int stringResSmallY = 2131886521;
    public static final int stringResSmallY0 = 2131886625;
    public static final int stringResSmallZ = 2131886522;
    public static final int stringResSmallZ0 = 2131886627;

    // editor content: names pointing at R
    public static final int FREE_SPLICING = R.string.ec_free_splicing;
    public static final int dualExposureLayer = R.string.ec_dual_exposure_layer;
    public static final int layerTitle = R.string.ec_layer_title;
    public static final int placeholderLayer = R.string.ec_placeholder_layer;
    public static final int swapHint = R.string.ec_swap_hint;
    /**
     * collageBorder and collageRatio read the same R fields as editor_border and editor_ratio at
     * the end of the class. Each pair therefore holds a single id, and comparing ids cannot tell
     * the two names apart.
     */
    public static final int collageBorder = R.string.collage_border;
    /**
     * collageRatio and collageEdit are string ids here but drawable ids under the same names in
     * ImageResIds. Both are plain int, so a mix-up between the two classes compiles without
     * complaint.
     */
    public static final int collageRatio = R.string.collage_ratio;
    public static final int collageEdit = R.string.collage_edit;
    /**
     * enableLabel to valueLabel, operateEnable to operateValue and poster_enable to poster_value
     * form three parallel sets of eight names. Each name reads its own R field, so the three sets
     * can carry different text for the same action.
     */
    public static final int enableLabel = R.string.ep_enable_label;
    public static final int disableLabel = R.string.ep_disable_label;
    public static final int confirmLabel = R.string.ep_confirm_label;
    public static final int showLabel = R.string.ep_show_label;
    public static final int resetLabel = R.string.ep_reset_label;
    public static final int hideLabel = R.string.ep_hide_label;
    public static final int maxLabel = R.string.ep_max_label;
    public static final int valueLabel = R.string.ep_value_label;
    /**
     * The limit messages come in three pairs, each a separate R field:
     * valueTooHighHint/valueTooLowHint, valueTooLargeTip/valueTooSmallTip and
     * poster_scale_max_tip/poster_scale_min_tip.
     */
    public static final int valueTooHighHint = R.string.ep_value_too_high_hint;
    public static final int valueTooLowHint = R.string.ep_value_too_low_hint;
    public static final int operateEnable = R.string.ep_operate_enable;
    public static final int operateDisable = R.string.ep_operate_disable;
    public static final int operateConfirm = R.string.ep_operate_confirm;
    public static final int operateShow = R.string.ep_operate_show;
    public static final int operateReset = R.string.ep_operate_reset;
    public static final int operateHide = R.string.ep_operate_hide;
    public static final int operateMax = R.string.ep_operate_max;
    public static final int operateValue = R.string.ep_operate_value;
    public static final int valueTooLargeTip = R.string.ep_value_too_large_tip;
    public static final int valueTooSmallTip = R.string.ep_value_too_small_tip;
    public static final int poster_enable = R.string.ep_poster_enable;
    public static final int poster_disable = R.string.ep_poster_disable;
    public static final int poster_confirm = R.string.ep_poster_confirm;
    public static final int poster_show = R.string.ep_poster_show;
    public static final int poster_reset = R.string.ep_poster_reset;
    public static final int poster_hide = R.string.ep_poster_hide;
    public static final int poster_max = R.string.ep_poster_max;
    public static final int poster_value = R.string.ep_poster_value;
    public static final int poster_scale_max_tip = R.string.ep_poster_scale_max_tip;
    public static final int poster_scale_min_tip = R.string.ep_poster_scale_min_tip;
    public static final int fillMask = R.string.ep_fill_mask;
    public static final int invertMask = R.string.ep_invert_mask;
    public static final int showMask = R.string.ep_show_mask;
    public static final int clearMask = R.string.ep_clear_mask;
    public static final int hideMask = R.string.ep_hide_mask;
    public static final int maskFeather = R.string.ep_mask_feather;
    public static final int maskAlpha = R.string.ep_mask_alpha;

    // editor activity: names pointing at R
    public static final int textLayer = R.string.editor_activity_text_layer;
    public static final int imageAlreadyAdded = R.string.editor_activity_image_already_added;
    public static final int collageTitle = R.string.editor_activity_collage_title;
    public static final int freeTitle = R.string.editor_activity_free_title;
    public static final int singleTitle = R.string.editor_activity_single_title;
    public static final int posterTitle = R.string.editor_activity_poster_title;
    public static final int splicingTitle = R.string.editor_activity_splicing_title;
    public static final int textHint = R.string.editor_activity_text_hint;
    public static final int splicingSizeLimited = R.string.editor_activity_splicing_size_limited;
    public static final int defaultDownloadTipContent = R.string.editor_activity_download_tip_content;
    public static final int defaultText = R.string.editor_activity_default_text;
    /**
     * The titles from adjustTitle to textTitle share stems with the panel icons in ImageResIds.
     * There is no title for multipleIcon or the Alt icons, and nothing here pairs a title with an
     * icon.
     */
    public static final int adjustTitle = R.string.ep_adjust_title;
    public static final int backgroundTitle = R.string.ep_background_title;
    public static final int cropTitle = R.string.ep_crop_title;
    public static final int cutoutTitle = R.string.ep_cutout_title;
    public static final int decorTitle = R.string.ep_decor_title;
    public static final int effectTitle = R.string.ep_effect_title;
    public static final int filterTitle = R.string.ep_filter_title;
    public static final int frameTitle = R.string.ep_frame_title;
    public static final int gridTitle = R.string.ep_grid_title;
    public static final int layoutTitle = R.string.ep_layout_title;
    public static final int lightTitle = R.string.ep_light_title;
    public static final int mosaicTitle = R.string.ep_mosaic_title;
    public static final int noteTitle = R.string.ep_note_title;
    public static final int paintTitle = R.string.ep_paint_title;
    public static final int shapeTitle = R.string.ep_shape_title;
    public static final int sharpenChildTitle = R.string.ep_sharpen_child_title;
    public static final int sharpenTitle = R.string.ep_sharpen_title;
    public static final int skinTitle = R.string.ep_skin_title;
    public static final int splitTitle = R.string.ep_split_title;
    public static final int stickerTitle = R.string.ep_sticker_title;
    public static final int stickyTitle = R.string.ep_sticky_title;
    public static final int textTitle = R.string.ep_text_title;
    public static final int stickerNoneLabel = R.string.ep_sticker_none_label;
    public static final int stickerFirstLabel = R.string.ep_sticker_first_label;
    public static final int stickerSecondLabel = R.string.ep_sticker_second_label;
    public static final int brushEraser = R.string.editor_activity_brush_eraser;
    public static final int brushClear = R.string.editor_activity_brush_clear;
    public static final int cropMirror = R.string.editor_activity_crop_mirror;
    public static final int cropReset = R.string.editor_activity_crop_reset;
    public static final int applyChangesQuestion = R.string.ep_apply_changes_question;
    public static final int alpha = R.string.text_editor_alpha;
    public static final int outlineWidth = R.string.text_editor_outline_width;
    public static final int glowWidth = R.string.text_editor_glow_width;
    public static final int clearLayersMessage = R.string.ep_clear_layers_message;
    public static final int artCategory = R.string.ep_art_category;
    public static final int blackWhite = R.string.ep_black_white;
    public static final int filterOriginal = R.string.ep_filter_original;
    public static final int filterFilm = R.string.ep_filter_film;
    public static final int filterBwTitle = R.string.ep_filter_bw_title;
    /**
     * This reads R.string.collage_border, the same field as collageBorder, and editor_ratio below
     * likewise equals collageRatio. editor_background, in contrast, reads its own field,
     * ep_collage_background.
     */
    public static final int editor_border = R.string.collage_border;
    public static final int editor_background = R.string.ep_collage_background;
    public static final int editor_ratio = R.string.collage_ratio;
}
