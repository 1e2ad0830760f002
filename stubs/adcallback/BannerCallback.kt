// Stand-in for the ad network SDK's banner callback with load and click events.
package adcallback

import adunit.BannerAd

interface BannerCallback {
    fun onAdLoaded(bannerAd: BannerAd?) {}
    fun onAdClicked(message: String?) {}
    fun onAdFailed(message: String?) {}
}
