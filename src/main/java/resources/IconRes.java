package resources;

import com.fenvaro.camera5.R;

/** Icons of the crop ratios and of the layouts they give. */
public final class IconRes {
    /**
     * Private, so the class is never instantiated and its ids are read only as static fields.
     */
    private IconRes() {
    }

    /**
     * Layout icons exist for nine ratios: 16:9, 1:1, 2:3, 3:2, 3:4, 4:3, 4:5, 5:4 and 9:16. There
     * is no layout icon for 1:2, 2:1, free or origin.
     */
    public static final int ic_layout_16_9 = R.drawable.ic_layout_16_9;
    public static final int ic_layout_1_1 = R.drawable.ic_layout_1_1;
    public static final int ic_layout_2_3 = R.drawable.ic_layout_2_3;
    public static final int ic_layout_3_2 = R.drawable.ic_layout_3_2;
    public static final int ic_layout_3_4 = R.drawable.ic_layout_3_4;
    public static final int ic_layout_4_3 = R.drawable.ic_layout_4_3;
    public static final int ic_layout_4_5 = R.drawable.ic_layout_4_5;
    public static final int ic_layout_5_4 = R.drawable.ic_layout_5_4;
    public static final int ic_layout_9_16 = R.drawable.ic_layout_9_16;
    /**
     * Each ratio icon has a _selected variant beside it, thirteen pairs in all: eleven numeric
     * ratios plus free and origin. The two states give the icon a picked and an unpicked look.
     */
    public static final int ic_ratio_16_9 = R.drawable.ic_ratio_16_9;
    public static final int ic_ratio_16_9_selected = R.drawable.ic_ratio_16_9_selected;
    public static final int ic_ratio_1_1 = R.drawable.ic_ratio_1_1;
    public static final int ic_ratio_1_1_selected = R.drawable.ic_ratio_1_1_selected;
    public static final int ic_ratio_1_2 = R.drawable.ic_ratio_1_2;
    public static final int ic_ratio_1_2_selected = R.drawable.ic_ratio_1_2_selected;
    public static final int ic_ratio_2_1 = R.drawable.ic_ratio_2_1;
    public static final int ic_ratio_2_1_selected = R.drawable.ic_ratio_2_1_selected;
    public static final int ic_ratio_2_3 = R.drawable.ic_ratio_2_3;
    public static final int ic_ratio_2_3_selected = R.drawable.ic_ratio_2_3_selected;
    public static final int ic_ratio_3_2 = R.drawable.ic_ratio_3_2;
    public static final int ic_ratio_3_2_selected = R.drawable.ic_ratio_3_2_selected;
    public static final int ic_ratio_3_4 = R.drawable.ic_ratio_3_4;
    public static final int ic_ratio_3_4_selected = R.drawable.ic_ratio_3_4_selected;
    public static final int ic_ratio_4_3 = R.drawable.ic_ratio_4_3;
    public static final int ic_ratio_4_3_selected = R.drawable.ic_ratio_4_3_selected;
    public static final int ic_ratio_4_5 = R.drawable.ic_ratio_4_5;
    public static final int ic_ratio_4_5_selected = R.drawable.ic_ratio_4_5_selected;
    public static final int ic_ratio_5_4 = R.drawable.ic_ratio_5_4;
    public static final int ic_ratio_5_4_selected = R.drawable.ic_ratio_5_4_selected;
    public static final int ic_ratio_9_16 = R.drawable.ic_ratio_9_16;
    public static final int ic_ratio_9_16_selected = R.drawable.ic_ratio_9_16_selected;
    /**
     * free and origin are the two ratio entries whose names carry no width and height.
     */
    public static final int ic_ratio_free = R.drawable.ic_ratio_free;
    public static final int ic_ratio_free_selected = R.drawable.ic_ratio_free_selected;
    public static final int ic_ratio_origin = R.drawable.ic_ratio_origin;
    public static final int ic_ratio_origin_selected = R.drawable.ic_ratio_origin_selected;
}
