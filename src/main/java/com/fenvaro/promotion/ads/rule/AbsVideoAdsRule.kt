/*
 * An empty base for video ad rules that holds only a private log tag.
 */
package com.fenvaro.promotion.ads.rule

abstract class  AbsVideoAdsRule : VideoAdsRule {
    private val tag: String = AbsVideoAdsRule::class.java.simpleName
}
