// Stand-in for the ad network SDK's loaded native ad; none is ever created by the stand-in SDK.
package ads.model

open class BannerAd {
    open fun destroy() {}
}
