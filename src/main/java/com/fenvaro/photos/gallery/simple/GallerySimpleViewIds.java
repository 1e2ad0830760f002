/*
 * Gathers Android view IDs as public static final ints in two groups: literal values whose field
 * names end in the value's own hex digits, and readable aliases that copy fields of R.id. The
 * class has no methods and no state that changes; other code only reads these fields. The literals
 * are fixed when this file is written, while each alias takes whatever int R.id holds in the
 * build, so a regenerated resource table can move the aliases but leaves every literal as written.
 */
package com.fenvaro.photos.gallery.simple;

/**
 * 引用资源类
 * 字段名后缀为资源 ID 的十六进制值。
 */
public final class GallerySimpleViewIds {

    /**
     * Worked check of the naming rule: 0x7f0900e1 is 0x7f090000 (2131296256) plus 0xe1 (225),
     * giving 2131296481, the value assigned here.
     */
    public static final int resId7f0900e1 = 2131296481;
    /**
     * Same rule: 0x628 is 1576, and 2131296256 plus 1576 is 2131297832; the fields alternate
     * between a low and a high entry rather than following numeric order, and declaration order
     * has no effect on any value.
     */
    public static final int resId7f090628 = 2131297832;
    public static final int resId7f0900e3 = 2131296483;
    public static final int resId7f090635 = 2131297845;
    public static final int resId7f0900e6 = 2131296486;
    public static final int resId7f090639 = 2131297849;
    public static final int resId7f0900e7 = 2131296487;
    public static final int resId7f09063a = 2131297850;
    public static final int resId7f0900e9 = 2131296489;
    public static final int resId7f090658 = 2131297880;
    public static final int resId7f0900eb = 2131296491;
    public static final int resId7f090659 = 2131297881;
    public static final int resId7f0900f0 = 2131296496;
    public static final int resId7f09065a = 2131297882;
    public static final int resId7f0900ff = 2131296511;
    public static final int resId7f09065b = 2131297883;
    public static final int resId7f090100 = 2131296512;
    public static final int resId7f09065c = 2131297884;
    public static final int resId7f090101 = 2131296513;
    public static final int resId7f09065d = 2131297885;
    public static final int resId7f09010d = 2131296525;
    public static final int resId7f090661 = 2131297889;
    public static final int resId7f09010e = 2131296526;
    public static final int resId7f090664 = 2131297892;
    public static final int resId7f09010f = 2131296527;
    public static final int resId7f090665 = 2131297893;
    public static final int resId7f090118 = 2131296536;
    public static final int resId7f090668 = 2131297896;
    public static final int resId7f090128 = 2131296552;
    public static final int resId7f090669 = 2131297897;
    public static final int resId7f09012e = 2131296558;
    public static final int resId7f09066a = 2131297898;
    public static final int resId7f09015d = 2131296605;
    public static final int resId7f09066b = 2131297899;
    public static final int resId7f09015e = 2131296606;
    public static final int resId7f09066c = 2131297900;
    public static final int resId7f09016a = 2131296618;
    public static final int resId7f090670 = 2131297904;
    public static final int resId7f09016b = 2131296619;
    public static final int resId7f090671 = 2131297905;
    public static final int resId7f090174 = 2131296628;
    public static final int resId7f090676 = 2131297910;
    public static final int resId7f090176 = 2131296630;
    public static final int resId7f090677 = 2131297911;
    public static final int resId7f090177 = 2131296631;
    public static final int resId7f090678 = 2131297912;
    public static final int resId7f090178 = 2131296632;
    public static final int resId7f090679 = 2131297913;
    public static final int resId7f09017c = 2131296636;
    public static final int resId7f09067a = 2131297914;
    public static final int resId7f09017d = 2131296637;
    public static final int resId7f09067f = 2131297919;
    /**
     * Entry 0x5e, here 2131296350, is the smallest value among the literal fields; every literal
     * shares the 0x7f09 upper half, so only the low 16 bits tell them apart.
     */
    public static final int resId7f09005e = 2131296350;
    public static final int resId7f09017e = 2131296638;
    public static final int resId7f090680 = 2131297920;
    public static final int resId7f09005f = 2131296351;
    public static final int resId7f090180 = 2131296640;
    public static final int resId7f090683 = 2131297923;
    public static final int resId7f090062 = 2131296354;
    public static final int resId7f090181 = 2131296641;
    public static final int resId7f090684 = 2131297924;
    public static final int resId7f09006e = 2131296366;
    public static final int resId7f090182 = 2131296642;
    public static final int resId7f090685 = 2131297925;
    public static final int resId7f09006f = 2131296367;
    public static final int resId7f090183 = 2131296643;
    public static final int resId7f090686 = 2131297926;
    public static final int resId7f090070 = 2131296368;
    public static final int resId7f090184 = 2131296644;
    public static final int resId7f090687 = 2131297927;
    public static final int resId7f090078 = 2131296376;
    public static final int resId7f090198 = 2131296664;
    public static final int resId7f090688 = 2131297928;
    public static final int resId7f090085 = 2131296389;
    public static final int resId7f090199 = 2131296665;
    public static final int resId7f09068a = 2131297930;
    public static final int resId7f090086 = 2131296390;
    /**
     * When adding a literal, keep the suffix equal to the value in hex, as 2131296256 plus 0x417
     * (1047) gives 2131297303 here; the compiler treats the name as plain text and would accept a
     * suffix that does not match.
     */
    public static final int resId7f090417 = 2131297303;
    public static final int resId7f09068b = 2131297931;
    public static final int resId7f090090 = 2131296400;
    public static final int resId7f090418 = 2131297304;
    public static final int resId7f0906ab = 2131297963;
    public static final int resId7f090091 = 2131296401;
    public static final int resId7f09041e = 2131297310;
    public static final int resId7f09072f = 2131298095;
    public static final int resId7f09009b = 2131296411;
    public static final int resId7f090423 = 2131297315;
    public static final int resId7f090736 = 2131298102;
    public static final int resId7f09009c = 2131296412;
    public static final int resId7f09049c = 2131297436;
    public static final int resId7f09073d = 2131298109;
    public static final int resId7f09009d = 2131296413;
    public static final int resId7f0904b0 = 2131297456;
    public static final int resId7f09077d = 2131298173;
    public static final int resId7f0900a1 = 2131296417;
    public static final int resId7f0904b4 = 2131297460;
    public static final int resId7f090789 = 2131298185;
    public static final int resId7f0900a4 = 2131296420;
    public static final int resId7f090544 = 2131297604;
    public static final int resId7f0907a0 = 2131298208;
    public static final int resId7f0900c2 = 2131296450;
    public static final int resId7f090545 = 2131297605;
    public static final int resId7f0907a1 = 2131298209;
    public static final int resId7f0900c3 = 2131296451;
    public static final int resId7f090567 = 2131297639;
    public static final int resId7f0907a2 = 2131298210;
    public static final int resId7f0900c4 = 2131296452;
    public static final int resId7f09056c = 2131297644;
    public static final int resId7f0907a3 = 2131298211;
    public static final int resId7f0900c5 = 2131296453;
    public static final int resId7f090593 = 2131297683;
    public static final int resId7f0907a4 = 2131298212;
    public static final int resId7f0900c9 = 2131296457;
    public static final int resId7f090595 = 2131297685;
    /**
     * Entry 0x7a7 gives 2131298215, the largest literal, still below Integer.MAX_VALUE of
     * 2147483647, so every literal here fits a signed int without wrapping.
     */
    public static final int resId7f0907a7 = 2131298215;
    public static final int resId7f0900d1 = 2131296465;
    public static final int resId7f090596 = 2131297686;
    public static final int resId7f0900d7 = 2131296471;
    public static final int resId7f0905be = 2131297726;
    public static final int resId7f0900da = 2131296474;
    public static final int resId7f0905e6 = 2131297766;
    public static final int resId7f0900df = 2131296479;
    public static final int resId7f090601 = 2131297793;
    public static final int resId7f0900e0 = 2131296480;
    /**
     * Last literal; every field below reads an R.id field instead of holding a fixed number.
     */
    public static final int resId7f090602 = 2131297794;

    // Views of the message and check dialogs.
    public static final int title = R.id.dialog_title;
    /**
     * The dialog aliases copy R.id fields one to one, so content holds the same int as
     * R.id.dialog_content itself.
     */
    public static final int content = R.id.dialog_content;
    public static final int confirm = R.id.dialog_confirm;
    public static final int cancel = R.id.dialog_cancel;
    /**
     * Renaming a dialog view id in its layout means the matching R.id reference here must change
     * too, or this class stops compiling.
     */
    public static final int checkBox = R.id.dialog_check_box;

    // By the names the code uses.
    public static final int selectDetailBack = R.id.select_detail_back;
    /**
     * The selectDetail aliases keep the resource name in camel case, so each field maps to the
     * R.id field made of the same words.
     */
    public static final int selectDetailCheck = R.id.select_detail_check;
    public static final int selectDetailToolbar = R.id.select_detail_toolbar;
    public static final int selectDetailTitle = R.id.select_detail_title;
    public static final int detailPlayBtn = R.id.detail_play_btn;
    /**
     * From here to selectBottomBar the field names differ from their R.id names, which all start
     * with cutout_children; search the layouts by the R.id name, not by the field name.
     */
    public static final int fragmentContainer = R.id.cutout_children_container;
    public static final int childrenToolbar = R.id.cutout_children_toolbar;
    public static final int selectTopBar = R.id.cutout_children_select_top;
    public static final int selectBottomBar = R.id.cutout_children_select_bottom;
    /**
     * The detail aliases, like detailContent, match their R.id names in camel case again.
     */
    public static final int detailContent = R.id.detail_content;
    public static final int detailTopBar = R.id.detail_top_bar;
    public static final int detailTopView = R.id.detail_top_view;
    /**
     * toolbarTopView and detailTopView both end in TopView but read separate R.id fields,
     * toolbar_top_view and detail_top_view, so they are not interchangeable.
     */
    public static final int toolbarTopView = R.id.toolbar_top_view;
}
