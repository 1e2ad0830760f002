/*
 * Contract for interstitial rules: preload with a source and a callback, query loaded, loading and
 * closed state, check canShow, then show on an activity with an optional container.
 */
package com.fenvaro.promotion.ads.rule

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import ads.PreloadCallback
import ads.ShowCallback

interface InterstitialAdsRule : AdsRule {

    fun isLoaded(): Boolean

    fun isClosed(): Boolean

    fun preload(context: Context, source: Int, callback: PreloadCallback)

    fun show(activity: Activity, viewGroup: ViewGroup?, callback: ShowCallback)

    fun isLoading(): Boolean

    fun canShow(context: Context): Boolean


}
