// Stand-in for the ad network SDK's callback and application contracts (package ads). No ad is
// ever loaded or shown here; these types only let the program's callers compile and go on.
package ads

import android.content.Context
import com.fenvaro.promotion.ads.helper.AdsHelper

/**
 * Callback of a shown ad. Callers override only the events they care about, so every method has
 * an empty default.
 */
interface AdCallback {
    fun onComplete() {}
    fun onCancel() {}
    fun onAdShown() {}
    fun onAdClosed() {}
    fun onAdCompleted() {}
    fun onAdDismissed() {}
    fun onAdFailed() {}
    fun onAdFailedToShow() {}
}

/** What the ad layer asks of the Application. */
interface AdsApplication {
    fun getAdsKey(source: Int, type: Int): String
    fun isAdsEnabled(): Boolean
    fun isDebugMode(): Boolean
    fun isTestMode(): Boolean
    fun isDebuggable(): Boolean
}

interface AdsCallback<T> {
    fun onLoadFailed(message: String) {}
    fun onLoaded(result: T) {}
}

interface BannerCallback {
    fun onLoadFailed(message: String) {}
    fun onClose() {}
}

interface NativeAdCallback {
    fun onError(message: String) {}
}

interface PreloadCallback

interface ShowCallback

/** Editor-side ad helper: shows nothing. */
open class AdHelper {
    fun share(context: Context, image: Any?, name: String?) {}

    fun showInterstitial(context: Context, callback: AdCallback?, source: Int, type: Int): Boolean = false

    fun showAfterSave(context: Context, uri: android.net.Uri?): Boolean = false

    fun show(context: Context, callback: AdCallback?, source: Int, type: Int): Boolean = false

    fun onSaved(context: Context, uri: android.net.Uri?, saved: Boolean) {}

    fun release() {}
}

interface AdManager {
    fun getAdHelper(): AdHelper?
}

/** Hands out the editor's ad manager, which has no helper. */
class PickerProvider private constructor() : AdManager {
    override fun getAdHelper(): AdHelper? = null

    companion object {
        private val instance = PickerProvider()

        @JvmStatic
        fun getInstance(): AdManager = instance
    }
}
