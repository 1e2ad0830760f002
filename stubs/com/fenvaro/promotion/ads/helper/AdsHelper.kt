// Stand-in for the ad network SDK's entry point. No ad is ever shown: every show call returns
// false without calling back, so callers go straight on; banners stay empty; requestAds reports a
// failure.
package com.fenvaro.promotion.ads.helper

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.ViewGroup
import ads.AdCallback
import ads.callback.AdLoadCallback
import adcallback.BannerCallback

class AdsHelper private constructor(val application: Application) {

    fun showInterstitialAd(activity: Activity): Boolean = false

    fun showInterstitialAd(activity: Activity, scenario: String): Boolean = false

    fun showInterstitialAd(activity: Activity, scenario: String, callback: AdCallback?): Boolean = false

    fun showAd(activity: Activity, scenario: String, callback: AdCallback?): Boolean = false

    fun requestAds(context: Context, count: Int, scenario: String, type: Int, callback: AdLoadCallback?) {
        callback?.onAdFailed("ads disabled")
    }

    fun loadBanner(context: Context, container: ViewGroup?) {
        container?.removeAllViews()
    }

    fun loadBanner(activity: Activity, container: ViewGroup?, scenario: String, type: Int, callback: BannerCallback?) {
        container?.removeAllViews()
    }

    fun loadBannerAd(context: Context, container: ViewGroup?) {
        container?.removeAllViews()
    }

    fun showBannerAd(context: Context, container: ViewGroup?) {
        container?.removeAllViews()
    }

    fun releaseBannerAd(container: ViewGroup?) {
        container?.removeAllViews()
    }

    fun releaseBanner(container: ViewGroup?) {
        container?.removeAllViews()
    }

    fun destroyBannerAd(container: ViewGroup?) {
        container?.removeAllViews()
    }

    companion object {
        @Volatile
        private var instance: AdsHelper? = null

        @JvmStatic
        @Synchronized
        fun getInstance(application: Application): AdsHelper {
            return instance ?: AdsHelper(application).also { instance = it }
        }

        @JvmStatic
        fun requireInstance(application: Application): AdsHelper = getInstance(application)
    }
}
