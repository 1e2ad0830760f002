/*
 * Drawable resource ids of the tune adjustments' icons, held as static constants with one per
 * adjustment and in the same order as the name pairs in FilterLabels.
 */
package app.editor.res;

import com.fenvaro.camera5.R;

/** Icons of the tune adjustments, in the order they are listed. */
public final class FilterOrders {
    /**
     * The constructor is private, so this holder of constants is never instantiated.
     */
    private FilterOrders() {
    }

    /**
     * Despite the Order suffix, each field holds an R.drawable id, not a position.
     */
    public static final int sharpenOrder = R.drawable.ic_tune_sharpen;
    public static final int contrastOrder = R.drawable.ic_tune_contrast;
    public static final int vividnessOrder = R.drawable.ic_tune_vividness;
    public static final int brightnessOrder = R.drawable.ic_tune_brightness;
    public static final int saturationOrder = R.drawable.ic_tune_saturation;
    public static final int shadowsOrder = R.drawable.ic_tune_shadows;
    public static final int exposureOrder = R.drawable.ic_tune_exposure;
    public static final int hueOrder = R.drawable.ic_tune_hue;
    public static final int temperatureOrder = R.drawable.ic_tune_temperature;
    public static final int blackWhiteOrder = R.drawable.ic_tune_black_white;
    public static final int blurOrder = R.drawable.ic_tune_blur;
    public static final int grainOrder = R.drawable.ic_tune_grain;
}
