/*
 * Builds and tunes one image filter. Construction picks an algorithm object for the given
 * FilterType, sometimes with start values, and later calls push user values into that same object.
 * applyIntensity sends one slider value to the setter that fits the filter, scaling it for some
 * filters. applyCurves, loadLut and the set*Params methods set several values at once and do
 * nothing when the held algorithm is of another class. The companion's fromId turns a stored
 * numeric id back into a FilterType, falling back to ORIGINAL.
 */
package app.imageprocess

import android.content.Context
import android.content.res.Resources
import com.fenvaro.media.matrix.proc.algorithms.Algorithm
import com.fenvaro.media.matrix.proc.algorithms.DarkCornerAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.LegacySketchAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.LensBlurAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.LutAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.SkinSmoothAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.WhiteBalanceAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.BlackWhiteAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.BrightnessAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.ColorTemperatureAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.ContrastAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.CurvesAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.ExposureAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.FogAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.HueAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.MosaicAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.NoiseAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.SaturationAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.SharpnessAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.ShadowsAlgorithm
import com.fenvaro.media.matrix.proc.algorithms.VibranceAlgorithm

/**
 * The chosen algorithm stays fixed for the object's life, so changing to another filter means
 * building a new ImageProcess.
 */
class ImageProcess(val filterId: FilterType, private val context: Context) {

    /**
     * Null only for ORIGINAL. The private setter means only init assigns it, so each setter below
     * can rely on the class picked there.
     */
    var algorithm: Algorithm? = null
        private set

    /**
     * Holds the last value given to applyIntensity or loadLut, starting at 0. Other setters such
     * as setBlurParams leave it unchanged even when they pass their own intensity.
     */
    var intensity: Float = 0f
        private set

    init {
        // Several filters share an algorithm class with different scaling in applyIntensity:
        // SHADOWS and HIGH_LIGHT_AND_SHADOW use ShadowsAlgorithm, HUE and SKIN_ROSY use
        // HueAlgorithm, and BRIGHTNESS and SKIN_WHITEN use BrightnessAlgorithm.
        when (filterId) {
            // No algorithm is made, so algorithm stays null and every setter below does nothing
            // for this filter.
            FilterType.ORIGINAL -> {}
            FilterType.SHARPEN -> {
                algorithm = SharpnessAlgorithm()
            }
            FilterType.CONTRAST -> {
                algorithm = ContrastAlgorithm()
            }
            FilterType.VIVIDNESS -> {
                algorithm = VibranceAlgorithm()
            }
            FilterType.BRIGHTNESS -> {
                algorithm = BrightnessAlgorithm()
            }
            FilterType.SATURATION -> {
                algorithm = SaturationAlgorithm()
            }
            FilterType.SHADOWS -> {
                algorithm = ShadowsAlgorithm()
            }
            FilterType.EXPOSURE -> {
                algorithm = ExposureAlgorithm()
            }
            FilterType.HUE -> {
                algorithm = HueAlgorithm()
            }
            FilterType.BLACK_WHITE -> {
                algorithm = BlackWhiteAlgorithm()
            }
            FilterType.TEMPERATURE -> {
                algorithm = ColorTemperatureAlgorithm()
            }
            FilterType.HIGH_LIGHT_AND_SHADOW -> {
                algorithm = ShadowsAlgorithm()
            }
            FilterType.BLUR -> {
                // BLUR and LEN_BLUR both use LensBlurAlgorithm. BLUR starts with both radii at 0,
                // while LEN_BLUR keeps the algorithm's own defaults.
                algorithm = LensBlurAlgorithm().apply {
                    setGradientRadius(0f)
                    setLensRadius(0f)
                }
            }
            FilterType.GRAIN -> {
                algorithm = NoiseAlgorithm()
            }
            FilterType.LUT -> {
                algorithm = LutAlgorithm()
            }
            FilterType.SKETCH -> {
                algorithm = LegacySketchAlgorithm().apply {
                    // Starts with the sketch pass turned off; only setSketchParams can turn it on,
                    // since applyIntensity changes only the stroke intensity.
                    setUseSketch(false)
                }
            }
            FilterType.SKIN_SMOOTH -> {
                algorithm = SkinSmoothAlgorithm().apply {
                    // Starts with no smoothing until applyIntensity supplies a value.
                    setSmoothIntensity(0f)
                }
            }
            FilterType.FOGGED -> {
                algorithm = FogAlgorithm()
            }
            FilterType.SKIN_ROSY -> {
                algorithm = HueAlgorithm()
            }
            FilterType.SKIN_WHITEN -> {
                algorithm = BrightnessAlgorithm()
            }
            FilterType.LEN_BLUR -> {
                algorithm = LensBlurAlgorithm()
            }
            FilterType.VIGNETTE -> {
                algorithm = DarkCornerAlgorithm().apply {
                    // Start values that stay in place until applyIntensity changes the strength or
                    // setVignetteParams changes both strength and radius.
                    setStrength(0.5f)
                    setRadius(0f)
                }
            }
            FilterType.W_BALANCE -> {
                algorithm = WhiteBalanceAlgorithm().apply {
                    // Start values for temperature and tint. W_BALANCE has no branch in
                    // applyIntensity, so setWhiteBalance is the only way to change them later.
                    setWhiteBalance(-1f, -1f)
                }
            }
            FilterType.CURVES -> {
                algorithm = CurvesAlgorithm()
            }
            FilterType.MOSAIC -> {
                algorithm = MosaicAlgorithm()
            }
        }
    }

    /**
     * Stores the value on this object but reads the algorithm and filterId from the imageProcess
     * argument. The value reaches an algorithm only when the argument's filterId and its algorithm
     * class agree, so passing this object itself is what routes a slider value to its own filter.
     */
    fun applyIntensity(imageProcess: ImageProcess, intensity: Float) {
        this.intensity = intensity
        val algorithm = imageProcess.algorithm
        when (imageProcess.filterId) {
            FilterType.SHARPEN -> {
                if (algorithm is SharpnessAlgorithm) algorithm.setSharpness(intensity)
            }
            FilterType.CONTRAST -> {
                if (algorithm is ContrastAlgorithm) algorithm.setContrast(intensity)
            }
            FilterType.VIVIDNESS -> {
                if (algorithm is VibranceAlgorithm) algorithm.setVibrance(intensity)
            }
            FilterType.BRIGHTNESS -> {
                if (algorithm is BrightnessAlgorithm) algorithm.setBrightness(intensity)
            }
            FilterType.SATURATION -> {
                if (algorithm is SaturationAlgorithm) algorithm.setSaturation(intensity)
            }
            FilterType.SHADOWS -> {
                if (algorithm is ShadowsAlgorithm) {
                    // Negative values are halved and positive values pass through unchanged, so
                    // the negative side has half the reach: -0.4 becomes -0.2, while 0.6 stays
                    // 0.6.
                    if (intensity < 0) {
                        algorithm.setShadowsHighlights(intensity / 2)
                    } else {
                        algorithm.setShadowsHighlights(intensity)
                    }
                }
            }
            FilterType.EXPOSURE -> {
                if (algorithm is ExposureAlgorithm) algorithm.setExposure(intensity)
            }
            FilterType.HUE -> {
                if (algorithm is HueAlgorithm) algorithm.setHue(intensity)
            }
            FilterType.BLACK_WHITE -> {
                if (algorithm is BlackWhiteAlgorithm) algorithm.setIntensity(intensity)
            }
            FilterType.TEMPERATURE -> {
                if (algorithm is ColorTemperatureAlgorithm) algorithm.setTemperature(intensity)
            }
            FilterType.HIGH_LIGHT_AND_SHADOW -> {
                // Uses the same ShadowsAlgorithm as SHADOWS but with no halving, so -0.4 stays
                // -0.4 here.
                if (algorithm is ShadowsAlgorithm) algorithm.setShadowsHighlights(intensity)
            }
            FilterType.BLUR -> {
                // BLUR and LEN_BLUR share this path, so only the intensity changes here. The radii
                // and touch point come from setBlurParams or from init.
                if (algorithm is LensBlurAlgorithm) algorithm.setIntensity(intensity)
            }
            FilterType.GRAIN -> {
                if (algorithm is NoiseAlgorithm) algorithm.setGrainAmount(intensity)
            }
            FilterType.LUT -> {
                if (algorithm is LutAlgorithm) algorithm.setIntensity(intensity)
            }
            FilterType.SKETCH -> {
                if (algorithm is LegacySketchAlgorithm) algorithm.setStrokeIntensity(intensity)
            }
            FilterType.FOGGED -> {
                if (algorithm is FogAlgorithm) algorithm.setIntensity(intensity)
            }
            FilterType.SKIN_SMOOTH -> {
                if (algorithm is SkinSmoothAlgorithm) algorithm.setSmoothIntensity(intensity)
            }
            FilterType.SKIN_ROSY -> {
                if (algorithm is HueAlgorithm) {
                    // Negative values are divided by 20 and positive values by 15, keeping the hue
                    // shift small: -1 gives -0.05, and 1.5 gives 0.1.
                    if (intensity < 0) {
                        algorithm.setHue(intensity / 20)
                    } else {
                        algorithm.setHue(intensity / 15)
                    }
                }
            }
            FilterType.SKIN_WHITEN -> {
                // Scaled to a quarter of the brightness step, so 0.8 gives 0.2.
                if (algorithm is BrightnessAlgorithm) algorithm.setBrightness(intensity * 0.25f)
            }
            FilterType.LEN_BLUR -> {
                 if (algorithm is LensBlurAlgorithm) algorithm.setIntensity(intensity)
            }
            FilterType.VIGNETTE -> {
                if (algorithm is DarkCornerAlgorithm) algorithm.setStrength(intensity)
            }
            FilterType.CURVES -> {
                 // This branch keeps CURVES from reaching else but sends nothing; only the
                 // intensity field is updated. W_BALANCE, MOSAIC and ORIGINAL fall to else with
                 // the same result.
                 if (algorithm is CurvesAlgorithm) {
                    // Curves are set through applyCurves
                 }
            }
            else -> {}
        }
    }

    fun applyCurves(red: IntArray?, green: IntArray?, blue: IntArray?) {
        // algorithm is a mutable property, so Kotlin cannot smart-cast it after the is check, and
        // each use is cast by hand. The same pattern repeats in the setters below.
        if (algorithm != null && algorithm is CurvesAlgorithm) {
            (algorithm as CurvesAlgorithm).setCurves(red, green, blue)
        }
    }

    /**
     * Sets both amount and size in one call, unlike applyIntensity, which sets only the amount.
     */
    fun setGrainParams(amount: Float, size: Float) {
        if (algorithm != null && algorithm is NoiseAlgorithm) {
            (algorithm as NoiseAlgorithm).setGrainAmount(amount)
            (algorithm as NoiseAlgorithm).setGrainSize(size)
        }
    }

    /**
     * This applies to both BLUR and LEN_BLUR, since both hold LensBlurAlgorithm.
     */
    fun setBlurParams(intensity: Float, lensRadius: Float, gradientRadius: Float, touchX: Float, touchY: Float) {
        // Sets intensity, both radii and the touch point in one call. This overrides the zero
        // radii that init gives BLUR.
        if (algorithm != null && algorithm is LensBlurAlgorithm) {
            (algorithm as LensBlurAlgorithm).setIntensity(intensity)
            (algorithm as LensBlurAlgorithm).setLensRadius(lensRadius)
            (algorithm as LensBlurAlgorithm).setGradientRadius(gradientRadius)
            (algorithm as LensBlurAlgorithm).setTouch(touchX, touchY)
        }
    }

    /**
     * Returns at once unless the algorithm is a LutAlgorithm. Otherwise it loads the LUT resource,
     * then applies the intensity and records it in the intensity field, as applyIntensity does.
     */
    fun loadLut(resources: Resources, resId: Int, flag: Boolean, intensity: Float) {
        val algo = algorithm as? LutAlgorithm ?: return
        algo.setLutDrawable(resources, resId, flag)
        algo.setIntensity(intensity)
        this.intensity = intensity
    }

    /**
     * Only MosaicAlgorithm has a size setter here, and MOSAIC has no applyIntensity branch, so
     * this method is the only way to set the mosaic size.
     */
    fun setMosaicSize(size: Float) {
        if (algorithm != null && algorithm is MosaicAlgorithm) {
            (algorithm as MosaicAlgorithm).setMosaic(size)
        }
    }

    /**
     * Sets the color mode and the sketch switch before the stroke intensity.
     */
    fun setSketchParams(strokeIntensity: Float, colorSketch: Boolean, useSketch: Boolean) {
        if (algorithm != null && algorithm is LegacySketchAlgorithm) {
            (algorithm as LegacySketchAlgorithm).setColorSketch(colorSketch)
            (algorithm as LegacySketchAlgorithm).setUseSketch(useSketch)
            (algorithm as LegacySketchAlgorithm).setStrokeIntensity(strokeIntensity)
        }
    }

    /**
     * Unlike applyIntensity, which changes only the strength, this also replaces the radius that
     * init set to 0.
     */
    fun setVignetteParams(strength: Float, radius: Float) {
        if (algorithm != null && algorithm is DarkCornerAlgorithm) {
            (algorithm as DarkCornerAlgorithm).setStrength(strength)
            (algorithm as DarkCornerAlgorithm).setRadius(radius)
        }
    }

    /**
     * Passes temperature and tint straight through, replacing the start values from init.
     */
    fun setWhiteBalance(temperature: Float, tint: Float) {
        if (algorithm != null && algorithm is WhiteBalanceAlgorithm) {
            (algorithm as WhiteBalanceAlgorithm).setWhiteBalance(temperature, tint)
        }
    }

    companion object {
        private const val TAG = "ImageProcess"

        private var filterTypes: Array<FilterType> = arrayOf(
            FilterType.ORIGINAL,
            FilterType.SHARPEN,
            FilterType.CONTRAST,
            FilterType.VIVIDNESS,
            FilterType.BRIGHTNESS,
            FilterType.SATURATION,
            FilterType.SHADOWS,
            FilterType.EXPOSURE,
            FilterType.HUE,
            FilterType.BLACK_WHITE,
            FilterType.TEMPERATURE,
            FilterType.HIGH_LIGHT_AND_SHADOW,
            FilterType.BLUR,
            FilterType.GRAIN,
            FilterType.LUT,
            FilterType.SKETCH,
            FilterType.FOGGED,
            FilterType.LEN_BLUR,
            FilterType.SKIN_SMOOTH,
            FilterType.SKIN_ROSY,
            FilterType.SKIN_WHITEN,
            FilterType.VIGNETTE,
            FilterType.W_BALANCE,
            FilterType.CURVES,
            FilterType.MOSAIC
        )

        /**
         * Matches by value, not by enum order, so ids need not be in sequence: 15 gives LUT. Any
         * id with no match, such as 10, gives ORIGINAL. Because id is a var, the comparison uses
         * current values, and if two entries share an id the first one listed wins.
         */
        fun fromId(id: Long): FilterType {
            return when (id) {
                FilterType.ORIGINAL.id -> FilterType.ORIGINAL
                FilterType.SHARPEN.id -> FilterType.SHARPEN
                FilterType.CONTRAST.id -> FilterType.CONTRAST
                FilterType.VIVIDNESS.id -> FilterType.VIVIDNESS
                FilterType.BRIGHTNESS.id -> FilterType.BRIGHTNESS
                FilterType.SATURATION.id -> FilterType.SATURATION
                FilterType.SHADOWS.id -> FilterType.SHADOWS
                FilterType.EXPOSURE.id -> FilterType.EXPOSURE
                FilterType.HUE.id -> FilterType.HUE
                FilterType.BLACK_WHITE.id -> FilterType.BLACK_WHITE
                FilterType.TEMPERATURE.id -> FilterType.TEMPERATURE
                FilterType.HIGH_LIGHT_AND_SHADOW.id -> FilterType.HIGH_LIGHT_AND_SHADOW
                FilterType.BLUR.id -> FilterType.BLUR
                FilterType.GRAIN.id -> FilterType.GRAIN
                FilterType.LUT.id -> FilterType.LUT
                FilterType.SKETCH.id -> FilterType.SKETCH
                FilterType.FOGGED.id -> FilterType.FOGGED
                FilterType.LEN_BLUR.id -> FilterType.LEN_BLUR
                FilterType.SKIN_SMOOTH.id -> FilterType.SKIN_SMOOTH
                FilterType.SKIN_ROSY.id -> FilterType.SKIN_ROSY
                FilterType.SKIN_WHITEN.id -> FilterType.SKIN_WHITEN
                FilterType.VIGNETTE.id -> FilterType.VIGNETTE
                FilterType.W_BALANCE.id -> FilterType.W_BALANCE
                FilterType.CURVES.id -> FilterType.CURVES
                FilterType.MOSAIC.id -> FilterType.MOSAIC
                else -> FilterType.ORIGINAL
            }
        }
    }

    /**
     * The id is what fromId matches against, so changing an id changes which stored numbers map to
     * that filter.
     */
    enum class FilterType(var id: Long) {
        ORIGINAL(1),
        SHARPEN(2),
        CONTRAST(3),
        VIVIDNESS(4),
        BRIGHTNESS(5),
        SATURATION(6),
        SHADOWS(7),
        EXPOSURE(8),
        HUE(9),
        BLACK_WHITE(17),
        TEMPERATURE(18),
        HIGH_LIGHT_AND_SHADOW(19),
        BLUR(20),
        GRAIN(21),
        LUT(15),
        SKETCH(241),
        FOGGED(242),
        LEN_BLUR(243),
        SKIN_SMOOTH(244),
        SKIN_ROSY(245),
        SKIN_WHITEN(246),
        VIGNETTE(247),
        W_BALANCE(248),
        CURVES(249),
        MOSAIC(3856);
    }
}
