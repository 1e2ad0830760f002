/*
 * Contract for rewarded ad rules: preload with an optional callback, check the loaded or loading
 * state, and show on an activity with a scenario, which returns a Boolean.
 */
package com.fenvaro.promotion.ads.rule

import android.app.Activity
import android.content.Context
import ads.AdCallback
import ads.AdsCallback

interface RewardedAdsRule : AdsRule {

    fun isLoaded(): Boolean

    fun preload(context: Context, source: Int, callback: AdsCallback<Unit>?)

    fun show(activity: Activity, scenario: String, callback: AdCallback?): Boolean

    fun isLoading(): Boolean
}
