package com.fenvaro.promotion.ads.rule

/**
 * Common base of the ad rules: clear() drops whatever a rule has loaded or is loading.
 */
interface AdsRule {
    fun clear()
}
