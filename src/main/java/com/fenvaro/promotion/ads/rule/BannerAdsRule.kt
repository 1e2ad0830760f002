/*
 * Contract for rules that load a banner into a given container, sized by sizeType and reporting
 * through an optional callback; bindContainer accepts null.
 */
package com.fenvaro.promotion.ads.rule

import android.content.Context
import android.view.ViewGroup
import ads.BannerCallback

interface BannerAdsRule : AdsRule {

    fun loadBanner(
        context: Context,
        source: Int,
        viewGroup: ViewGroup,
        scenario: String,
        adChoicesPlacement: Int,
        closeIconRes: Int,
        sizeType: Int,
        callback: BannerCallback?
    )

    fun bindContainer(container: ViewGroup?)
}
