/*
 * Lists the algorithms the native bridge can create, each with the numeric id that Algorithm
 * passes to createAlgorithm2.
 */
package com.fenvaro.media.matrix.proc.algorithms

/**
 * Ids are grouped by range: base adjustments run from 1 to 24, followed by blocks of filters,
 * effects and legacy algorithms.
 */
enum class AlgorithmKey(val key: Long) {
    BASE_EXPOSURE(1),
    BASE_CONTRAST(2),
    BASE_SATURATION(3),
    BASE_VIBRANCE(4),
    BASE_BRIGHTNESS(5),
    BASE_SHADOWS(6),
    BASE_HUE(7),
    BASE_COLOR_TEMPERATURE(8),
    BASE_SHARPNESS(9),
    BASE_GAMMA(10),
    BASE_RGB_ADJUSTMENT(11),
    BASE_WHITE_BALANCE(12),
    BASE_CURVES(13),
    BASE_GRAYSCALE(14),
    BASE_BLACK_WHITE(15),
    BASE_VIGNETTE(16),
    BASE_NOISE(17),
    BASE_ROTATE(18),
    BASE_MIRROR(19),
    BASE_BLEND(20),
    BASE_HDR(21),
    BASE_MOSAIC(22),
    BASE_DARK_CORNER(23),
    BASE_W_BALANCE(24),

    /**
     * Filter ids start at 0xFF01 and count upward.
     */
    BILATERAL_FILTER(0xFF01),
    HIGH_PASS_FILTER(0xFF02),
    LOW_PASS_FILTER(0xFF03),
    LOOKUP_TABLE_FILTER(0xFF04),

    BACKGROUND_BLUR(0xFFFF01),
    LENS_BLUR(0xFFFF02),
    PORTRAIT_BLUR(0xFFFF03),
    SKIN_SMOOTH(0xFFFF04),
    BEAUTY(0xFFFF05),
    FOGGED(0xFFFF06),

    LEGACY_SKETCH(0xFFFFFF01L),
    LEGACY_CAMERA(0xFFFFFF02L)
}
