// Stand-in for the ad network SDK's banner ad object.
package banner

open class BannerAd {
    open fun destroy() {}
}
