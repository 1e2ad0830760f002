/*
 * Contract for native ad rules: preload without a container, or load straight into a given view
 * group. Both load paths take an optional callback. A BannerAd holder can be bound to a view, with
 * a Boolean result, and a view group is recycled once it is done.
 */
package com.fenvaro.promotion.ads.rule

import android.content.Context
import android.view.View
import android.view.ViewGroup
import ads.NativeAdCallback
import holder.BannerAd

interface NativeAdsRule : AdsRule {

    fun preloadNativeAd(
        context: Context,
        source: Int,
        type: Int,
        scenario: String,
        adChoicesPlacement: Int,
        callback: NativeAdCallback?
    )

    fun recycle(nativeAdView: ViewGroup)

    fun bindNativeAdView(adsHolder: BannerAd, nativeAdView: View): Boolean

    fun loadNativeAd(
        context: Context,
        source: Int, nativeAdView: ViewGroup,
        scenario: String,
        adChoicesPlacement: Int,
        closeIconRes: Int,
        callback: NativeAdCallback?
    )
}
