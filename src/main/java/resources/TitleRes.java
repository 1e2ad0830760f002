/*
 * Holds the string ids of the crop ratio titles. It covers every ratio that has an icon in IconRes
 * except 1:1, which has no title here.
 */
package resources;

import com.fenvaro.camera5.R;

/** Titles of the crop ratios. */
public final class TitleRes {
    /**
     * Private, so the class is never instantiated and its ids are read only as static fields.
     */
    private TitleRes() {
    }

    public static final int ratio_16_9 = R.string.ratio_16_9;
    public static final int ratio_1_2 = R.string.ratio_1_2;
    public static final int ratio_2_1 = R.string.ratio_2_1;
    public static final int ratio_2_3 = R.string.ratio_2_3;
    public static final int ratio_3_2 = R.string.ratio_3_2;
    public static final int ratio_3_4 = R.string.ratio_3_4;
    public static final int ratio_4_3 = R.string.ratio_4_3;
    public static final int ratio_4_5 = R.string.ratio_4_5;
    public static final int ratio_5_4 = R.string.ratio_5_4;
    public static final int ratio_9_16 = R.string.ratio_9_16;
    public static final int ratio_free = R.string.ratio_free;
    public static final int ratio_origin = R.string.ratio_origin;
}
