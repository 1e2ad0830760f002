/*
 * Lists the fixed crop proportions offered for editing, each pairing width:height terms with title
 * and icon resource ids for its normal, selected and layout states, and ratio() turns the terms
 * into a float. Every enum constant is a single shared instance, so the mutable fields below act
 * as process-wide state.
 */
package common.util;

import resources.IconRes;
import resources.TitleRes;

public enum AspectRatio {
    /**
     * Free and Origin carry 0:0, so they fix no proportion, and ratio() yields NaN for them (0f /
     * 0).
     */
    Free(0, 0, TitleRes.ratio_free, IconRes.ic_ratio_free, IconRes.ic_ratio_free_selected, IconRes.ic_ratio_free_selected),
    Origin(0, 0, TitleRes.ratio_origin, IconRes.ic_ratio_origin, IconRes.ic_ratio_origin_selected, IconRes.ic_ratio_free_selected),
    OneToTwo(1, 2, TitleRes.ratio_1_2, IconRes.ic_ratio_1_2, IconRes.ic_ratio_1_2_selected, IconRes.ic_ratio_1_2_selected),
    TwoToOne(2, 1, TitleRes.ratio_2_1, IconRes.ic_ratio_2_1, IconRes.ic_ratio_2_1_selected, IconRes.ic_ratio_2_1_selected),
    OneToOne(1, 1, TitleRes.ratio_free, IconRes.ic_ratio_1_1, IconRes.ic_ratio_1_1_selected, IconRes.ic_layout_1_1),
    TwoToThree(2, 3, TitleRes.ratio_2_3, IconRes.ic_ratio_2_3, IconRes.ic_ratio_2_3_selected, IconRes.ic_layout_2_3),
    ThreeToTwo(3, 2, TitleRes.ratio_3_2, IconRes.ic_ratio_3_2, IconRes.ic_ratio_3_2_selected, IconRes.ic_layout_3_2),
    ThreeToFour(3, 4, TitleRes.ratio_3_4, IconRes.ic_ratio_3_4, IconRes.ic_ratio_3_4_selected, IconRes.ic_layout_3_4),
    FourToThree(4, 3, TitleRes.ratio_4_3, IconRes.ic_ratio_4_3, IconRes.ic_ratio_4_3_selected, IconRes.ic_layout_4_3),
    FourToFive(4, 5, TitleRes.ratio_4_5, IconRes.ic_ratio_4_5, IconRes.ic_ratio_4_5_selected, IconRes.ic_layout_4_5),
    FiveToFour(5, 4, TitleRes.ratio_5_4, IconRes.ic_ratio_5_4, IconRes.ic_ratio_5_4_selected, IconRes.ic_layout_5_4),
    NineToSixteen(9, 16, TitleRes.ratio_9_16, IconRes.ic_ratio_9_16, IconRes.ic_ratio_9_16_selected, IconRes.ic_layout_9_16),
    SixteenToNine(16, 9, TitleRes.ratio_16_9, IconRes.ic_ratio_16_9, IconRes.ic_ratio_16_9_selected, IconRes.ic_layout_16_9);

    public final int width;
    public final int height;

    public boolean isSenior() {
        return isSenior;
    }

    public void setSenior(boolean senior) {
        isSenior = senior;
    }

    /**
     * Held on an enum constant, which exists once per process, so setSenior changes the flag for
     * every caller that uses that constant.
     */
    private boolean isSenior = false;
    public final int resTitleId;
    public final int resIconId;
    /**
     * Unlike the title and icon ids, these two are not final and can be reassigned at run time,
     * again for every user of the constant.
     */
    public int resSelectIconId;
    public int layoutIconId;

    AspectRatio(int width, int height, int titleId, int iconId,
                int selectIconId, int layoutId) {
        this.width = width;
        this.height = height;
        this.resTitleId = titleId;
        this.resIconId = iconId;
        this.resSelectIconId = selectIconId;
        this.layoutIconId = layoutId;
    }

    /**
     * Multiplying by 1f forces float division: SixteenToNine gives 16f / 9 ≈ 1.778, whereas int
     * division would give 1.
     */
    public float ratio() {
        return width * 1f / height;
    }
}
