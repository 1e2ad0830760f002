/*
 * Keeps one shared holder that asks AdsHelper for a single banner ad and publishes the result
 * through adsLiveData. loadAds starts a request only while neither loading nor loaded is set. Each
 * callback adds to a success or failure counter and then calls notifyAdsReady, which publishes
 * once the two counts sum to one. destroyAds destroys the held ads and posts an empty list.
 */
package ads.cache

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenvaro.promotion.ads.helper.AdsHelper
import app.util.ApplicationResolver
import ads.callback.AdLoadCallback
import ads.model.BannerAd

/**
 * The instance is created lazily, and getInstance is synchronized so concurrent first calls share
 * one object.
 */
class AdCache private constructor() {
    companion object {
        private var instance: AdCache? = null
        @Synchronized
        fun getInstance(): AdCache {
            if (instance == null) {
                instance = AdCache()
            }
            return instance!!
        }
    }
    private val adItems: MutableList<BannerAd> = mutableListOf<BannerAd>()
    private var loadedCount: Int = 0
    private var failedCount:Int = 0
    private var loading = false
    private var loaded = false
    private val mutableAdsLiveData = MutableLiveData<List<BannerAd>>()
    val adsLiveData: LiveData<List<BannerAd>> get() = mutableAdsLiveData

    private fun notifyAdsReady() {
        if (loadedCount + failedCount == 1) {
            loading = false
            loaded =true
            mutableAdsLiveData.postValue(adItems)
        }
    }

    fun destroyAds() {
        adItems.forEach { it.destroy() }
        mutableAdsLiveData.postValue(arrayListOf())
        adItems.clear()
    }

    fun loadAds(context: Context) {
        if (!loading && !loaded) {
            // If no application is resolved, no request is made and both flags stay unchanged.
            ApplicationResolver.getApplication(context)?.let { app ->
                loading = true
                AdsHelper.getInstance(app).requestAds(context, 1, "", 0, object : AdLoadCallback {
                    override fun onAdFailed(errorMsg: String) {
                        failedCount++
                        notifyAdsReady()
                    }

                    override fun onAdLoaded(bannerAd: BannerAd?) {
                        loadedCount++
                        bannerAd?.let { adItems.add(it) }
                        notifyAdsReady()
                    }
                })
            }
        }
    }

}
