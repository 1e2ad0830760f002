// Stand-in for the ad network SDK's banner unit handed to a banner callback.
package adunit

open class BannerAd {
    open fun destroy() {}
}
