/*
 * Maps a width-to-height ratio onto named half-open ranges [min, max), each with an optional title
 * string resource. Both of() overloads compute the ratio and return the first constant in
 * declaration order whose range holds it, or null; findFullScreenAspectRatio runs the display's
 * real size through the same lookup and caches the result statically.
 */
package com.fenvaro.lib.cameracompat;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public enum AspectRatio {

    /**
     * Order matters where ranges overlap: a 1.0 ratio matches OneOne before the loop reaches
     * Other.
     */
    EighteenFiveNine                (2.05, 2.06, TitleStringIds.eighteenFiveNine),
    EighteenNine                    (1.95, 2.05, TitleStringIds.eighteenNine),
    OneOne                          (0.95, 1.05, TitleStringIds.oneOne),
    FourThree                       (1.27, 1.42, TitleStringIds.fourThree),
    ThreeTwo                        (1.42, 1.55, TitleStringIds.threeTwo),
    SixteenTen                      (1.55, 1.63, TitleStringIds.sixteenTen),
    SixteenNine                     (1.73, 1.81, TitleStringIds.sixteenNine),
    FiveThree                       (1.63, 1.73, TitleStringIds.fiveThree),
    Wide                            (2.06, Float.MAX_VALUE, TitleStringIds.wide),
    Video2k4k                       (1.89, 1.9, TitleStringIds.video2k4k),
    Other                           (Float.MIN_VALUE, 1.27, 0);

    private static AspectRatio cachedFullScreenRatio;
    public final int resTitleId;
    public final double min;
    public final double max;

    AspectRatio(double min, double max, int resTitleId) {
        this.resTitleId = resTitleId;
        this.min = min;
        this.max = max;
    }

    /**
     * Passes height before width, so a portrait 1080x2340 display gives 2340/1080 ≈ 2.17, which is
     * Wide. The cache is filled only when a window manager is found, and once set it is returned
     * without recomputing.
     */
    public static AspectRatio findFullScreenAspectRatio(Context context) {
        AspectRatio ratio;
        if (cachedFullScreenRatio != null) {
            ratio = cachedFullScreenRatio;
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            if (wm != null) {
                wm.getDefaultDisplay().getRealMetrics(metrics);
                cachedFullScreenRatio = AspectRatio.of(metrics.heightPixels, metrics.widthPixels);
            }
            ratio = cachedFullScreenRatio;
        }
        return ratio;
    }

    /**
     * For "1920x1080" the index is 4, giving of(1920, 1080); text with no 'x' or with a leading
     * 'x' returns null.
     */
    public static AspectRatio of(String t) {
        int index = t.indexOf('x');
        if (index > 0) {
            int x = Integer.parseInt(t.substring(0, index));
            int y = Integer.parseInt(t.substring(index + 1));
            return of(x, y);
        }
        return null;
    }

    public static AspectRatio of(int x, int y) {
        // 1920x1080 gives 1.777, which is SixteenNine; 0x0 gives NaN, which fails every range
        // test, so the result is null.
        double ratio = ((double) x / y);
        for (AspectRatio value : values()) {
            if (value.contains(ratio)) {
                return value;
            }
        }
        return null;
    }

    boolean contains(double ratio) {
        return ratio >= min && ratio < max;
    }

    /**
     * Null when the context is null or the id is 0, as it is for Other.
     */
    public String getTitle(Context context) {
        String ret = null;
        if (this.resTitleId > 0 && context != null) {
            ret = context.getString(this.resTitleId);
        }
        return ret;
    }
}
