/*
 * A marker interface for video ad rules that adds nothing to AdsRule.
 */
package com.fenvaro.promotion.ads.rule

interface VideoAdsRule : AdsRule
