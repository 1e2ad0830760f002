/*
 * Holds fixed lookup tables for the editor's adjustment filters. Four public arrays of twelve
 * entries run in parallel: the same index in orderedFilterTypes, labelIds, orderIds and levelIds
 * names one filter. For example, index 9 is BLACK_WHITE with blackWhiteLabel, blackWhiteOrder and
 * blackWhiteLevel. Adding or moving a filter means changing all four arrays at the same position.
 * The arrays live in the companion object and are mutable, so a write through one is seen by every
 * caller.
 */
package app.filter.effects

import app.editor.res.FilterLabels
import app.editor.res.FilterOrders
import app.imageprocess.ImageProcess.FilterType

class FilterConfigs {

    companion object{
        /**
         * Covers twenty-four types, including the original and types outside the adjustment
         * tables. It lists BLACK_WHITE before TEMPERATURE, unlike orderedFilterTypes, so its
         * indexes do not line up with the other arrays.
         */
        private val filterTypes:Array<FilterType> = arrayOf(
            FilterType.ORIGINAL,//原图
            FilterType.SKIN_SMOOTH,//磨皮
            FilterType.SKIN_ROSY,//红润
            FilterType.SKIN_WHITEN,//美白
            FilterType.SHARPEN,//锐化
            FilterType.CONTRAST,//对比度
            FilterType.VIVIDNESS,//饱和度
            FilterType.BRIGHTNESS,//亮度
            FilterType.SATURATION,//自然饱和度
            FilterType.SHADOWS,//阴影
            FilterType.EXPOSURE,//曝光
            FilterType.HUE,//色相
            FilterType.BLACK_WHITE,//黑白
            FilterType.TEMPERATURE,//色温
            FilterType.HIGH_LIGHT_AND_SHADOW,//高光和暗部
            FilterType.BLUR,//模糊
            FilterType.GRAIN,//颗粒
            FilterType.LUT,//滤镜
            FilterType.SKETCH,//素描
            FilterType.FOGGED,//暗角
            FilterType.LEN_BLUR,//虚化
            FilterType.VIGNETTE,//晕影
            FilterType.W_BALANCE,//白平衡
            FilterType.CURVES//曲线
        )

        /**
         * Label resource for the entry of orderedFilterTypes at the same index.
         */
        val labelIds:IntArray= intArrayOf(
            FilterLabels.sharpenLabel,
            FilterLabels.contrastLabel,
            FilterLabels.vividnessLabel,
            FilterLabels.brightnessLabel,
            FilterLabels.saturationLabel,
            FilterLabels.shadowsLabel,
            FilterLabels.exposureLabel,
            FilterLabels.hueLabel,
            FilterLabels.temperatureLabel,
            FilterLabels.blackWhiteLabel,
            FilterLabels.blurLabel,
            FilterLabels.grainLabel
        )

        /**
         * Sets the index order that labelIds, orderIds and levelIds follow.
         */
        val orderedFilterTypes:Array<FilterType> = arrayOf(
            FilterType.SHARPEN,//锐化
            FilterType.CONTRAST,//对比度
            FilterType.VIVIDNESS,//饱和度
            FilterType.BRIGHTNESS,//亮度
            FilterType.SATURATION,//自然饱和度
            FilterType.SHADOWS,//阴影
            FilterType.EXPOSURE,//曝光
            FilterType.HUE,//色相
            FilterType.TEMPERATURE,//色温
            FilterType.BLACK_WHITE,//黑白
            FilterType.BLUR,//模糊
            FilterType.GRAIN//颗粒
        )

        /**
         * Order value for the filter at the same index in orderedFilterTypes.
         */
        val orderIds:IntArray= intArrayOf(
            FilterOrders.sharpenOrder,
            FilterOrders.contrastOrder,
            FilterOrders.vividnessOrder,
            FilterOrders.brightnessOrder,
            FilterOrders.saturationOrder,
            FilterOrders.shadowsOrder,
            FilterOrders.exposureOrder,
            FilterOrders.hueOrder,
            FilterOrders.temperatureOrder,
            FilterOrders.blackWhiteOrder,
            FilterOrders.blurOrder,
            FilterOrders.grainOrder
        )

        /**
         * Level value per filter, again matched by index.
         */
        val levelIds:IntArray= intArrayOf(
            FilterLabels.sharpenLevel,
            FilterLabels.contrastLevel,
            FilterLabels.vividnessLevel,
            FilterLabels.brightnessLevel,
            FilterLabels.saturationLevel,
            FilterLabels.shadowsLevel,
            FilterLabels.exposureLevel,
            FilterLabels.hueLevel,
            FilterLabels.temperatureLevel,
            FilterLabels.blackWhiteLevel,
            FilterLabels.blurLevel,
            FilterLabels.grainLevel
        )

    }
}
