// Stand-in for the ad network SDK's native-ad load callback.
package ads.callback

import ads.model.BannerAd

interface AdLoadCallback {
    fun onAdFailed(errorMsg: String)
    fun onAdLoaded(bannerAd: BannerAd?)
}
