/*
 * String resource ids for twelve tune adjustments, held as static constants in pairs so that each
 * adjustment has a Label field and a Level field. The adjustments are the same as the icons in
 * FilterOrders and come in the same order.
 */
package app.editor.res;

import com.fenvaro.camera5.R;

/** Names and level texts of the tune adjustments. */
public final class FilterLabels {
    /**
     * The constructor is private, so this holder of constants cannot be instantiated, and because
     * the class is also final it cannot be subclassed.
     */
    private FilterLabels() {
    }

    /**
     * Within each pair the Label comes first and the Level second, and every id points into
     * R.string of the imported R class.
     */
    public static final int sharpenLabel = R.string.tune_sharpen_label;
    public static final int sharpenLevel = R.string.tune_sharpen_level;
    public static final int contrastLabel = R.string.tune_contrast_label;
    public static final int contrastLevel = R.string.tune_contrast_level;
    public static final int vividnessLabel = R.string.tune_vividness_label;
    public static final int vividnessLevel = R.string.tune_vividness_level;
    public static final int brightnessLabel = R.string.tune_brightness_label;
    public static final int brightnessLevel = R.string.tune_brightness_level;
    public static final int saturationLabel = R.string.tune_saturation_label;
    public static final int saturationLevel = R.string.tune_saturation_level;
    public static final int shadowsLabel = R.string.tune_shadows_label;
    public static final int shadowsLevel = R.string.tune_shadows_level;
    public static final int exposureLabel = R.string.tune_exposure_label;
    public static final int exposureLevel = R.string.tune_exposure_level;
    public static final int hueLabel = R.string.tune_hue_label;
    public static final int hueLevel = R.string.tune_hue_level;
    public static final int temperatureLabel = R.string.tune_temperature_label;
    public static final int temperatureLevel = R.string.tune_temperature_level;
    public static final int blackWhiteLabel = R.string.tune_black_white_label;
    public static final int blackWhiteLevel = R.string.tune_black_white_level;
    public static final int blurLabel = R.string.tune_blur_label;
    public static final int blurLevel = R.string.tune_blur_level;
    /**
     * Grain closes the list, so a new adjustment that adds its pair here and its icon at the same
     * place in FilterOrders keeps the two lists aligned.
     */
    public static final int grainLabel = R.string.tune_grain_label;
    public static final int grainLevel = R.string.tune_grain_level;
}
