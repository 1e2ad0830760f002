// Stand-in for the ad network SDK's native ad holder.
package holder

open class BannerAd {
    open fun destroy() {}
}
