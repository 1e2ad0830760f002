/*
 * Holds the string resource ids of the aspect-ratio titles as package-private constants, so other
 * code can reach each title through this one class.
 */
package com.fenvaro.lib.cameracompat;

import com.fenvaro.camera.core.R;

/** Titles of the aspect ratios. */
final class TitleStringIds {
    static final int eighteenFiveNine = R.string.aspect_ratio_18_5_9;
    static final int eighteenNine = R.string.aspect_ratio_18_9;
    static final int oneOne = R.string.aspect_ratio_1_1;
    static final int fourThree = R.string.aspect_ratio_4_3;
    static final int threeTwo = R.string.aspect_ratio_3_2;
    static final int sixteenTen = R.string.aspect_ratio_16_10;
    static final int sixteenNine = R.string.aspect_ratio_16_9;
    static final int fiveThree = R.string.aspect_ratio_5_3;
    static final int wide = R.string.aspect_ratio_wide;
    static final int video2k4k = R.string.aspect_ratio_video_2k_4k;

    /**
     * Only the static ids are used. No instance is made.
     */
    private TitleStringIds() {
    }
}
