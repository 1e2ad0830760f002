/*
 * Loads a native ad by trying a high, a common and then a low quality ad unit, in that order. It
 * moves down one tier when a tier's unit id is empty, or when the subclass's loadAd reports
 * failure through its error lambda. Subclasses supply the three unit ids and the real loading;
 * this class only orders the tiers and logs each step when the application reports itself
 * debuggable. When the low tier is also empty or fails, the container leaves activeViewGroups and
 * the caller's callback gets onError. Settings read from the application fall back to fixed values
 * unless it is an AdsApplication.
 */
package com.fenvaro.promotion.ads.rule

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import ads.AdsApplication
import ads.NativeAdCallback
import holder.BannerAd

/**
 * Implementations only supply loadAd and the three unit id getters, and start the chain through
 * loadHighQuality.
 */
abstract class AbsNativeAdsRule : NativeAdsRule {

    /**
     * Open so that a subclass can log under its own name instead of this base class's name.
     */
    protected open val tag: String = AbsNativeAdsRule::class.java.simpleName

    protected open val adsHolders: MutableMap<ViewGroup, BannerAd> = mutableMapOf()
    /**
     * The fallback chain only removes from this set, and only after the last tier is empty or has
     * failed.
     */
    protected open val activeViewGroups: MutableSet<ViewGroup> = mutableSetOf()

    /**
     * Uses applicationContext so that any Context, such as an Activity, resolves to the
     * Application; if that is not an Application, debug logging stays off.
     */
    protected fun isDebugBuild(context: Context): Boolean {
        val application = context.applicationContext
        return if (application is Application) {
            isDebuggable(application)
        } else {
            false
        }
    }

    /**
     * No-op by default, so subclasses that hold nothing need not override it.
     */
    override fun clear() {}

    // Falls back from the high to the common and then the low quality ad unit
    // when one is missing or fails to load.
    protected fun loadHighQuality(
        context: Context,
        source: Int,
        viewGroup: ViewGroup?,
        type: Int,
        scenario: String,
        adChoicesPlacement: Int,
        closeIconRes: Int,
        callback: NativeAdCallback?
    ) {
        val adUnitId = getHighAdUnitId(context, source)
        // TextUtils.isEmpty treats "" as missing, so an implementation skips a tier by returning
        // an empty string.
        if (TextUtils.isEmpty(adUnitId)) {
            if (isDebugBuild(context)) {
                Log.i(tag, "High quality AdUnitId is empty")
            }
            loadCommonQuality(
                context,
                source,
                viewGroup,
                type,
                scenario,
                adChoicesPlacement, closeIconRes,
                callback
            )
        } else {
            // Success goes to the caller's callback; only a call to the trailing lambda moves the
            // chain on to the common tier.
            loadAd(
                context,
                viewGroup,
                adUnitId,
                type,
                scenario,
                adChoicesPlacement, closeIconRes,
                callback
            ) { msg, currentType ->
                if (isDebugBuild(context)) {
                    Log.i(tag, "Load high quality failed")
                    Log.i(tag, msg)
                }
                // Passes on the type reported with the failure, not the original one, so loadAd
                // can change the type used by later tiers.
                loadCommonQuality(
                    context,
                    source,
                    viewGroup,
                    currentType,
                    scenario,
                    adChoicesPlacement,
                    closeIconRes,
                    callback
                )
            }
        }
    }

    /**
     * Reached only from loadHighQuality, either because the high unit id is empty or because its
     * load failed.
     */
    private fun loadCommonQuality(
        context: Context,
        source: Int,
        viewGroup: ViewGroup?,
        type: Int,
        scenario: String,
        adChoicesPlacement: Int,
        closeIconRes: Int,
        callback: NativeAdCallback?
    ) {
        val adUnitId = getCommonAdUnitId(context, source)
        if (TextUtils.isEmpty(adUnitId)) {
            if (isDebugBuild(context)) {
                Log.i(tag, "Common quality AdUnitId is empty")
            }
            loadLowQuality(
                context,
                source,
                viewGroup,
                type,
                scenario,
                adChoicesPlacement, closeIconRes,
                callback
            )
        } else {
            loadAd(
                context,
                viewGroup,
                adUnitId,
                type,
                scenario,
                adChoicesPlacement, closeIconRes,
                callback
            ) { msg, currentType ->
                if (isDebugBuild(context)) {
                    Log.i(tag, "Load Common quality failed")
                    Log.i(tag, msg)
                }
                loadLowQuality(
                    context,
                    source,
                    viewGroup,
                    currentType,
                    scenario,
                    adChoicesPlacement, closeIconRes,
                    callback
                )
            }
        }
    }

    /**
     * Last tier: it has no further fallback, so both the empty-id path and the failure path end
     * the request for this container.
     */
    private fun loadLowQuality(
        context: Context,
        source: Int,
        viewGroup: ViewGroup?,
        type: Int,
        scenario: String,
        adChoicesPlacement: Int,
        closeIconRes: Int,
        callback: NativeAdCallback?
    ) {
        val adUnitId = getLowAdUnitId(context, source)
        if (TextUtils.isEmpty(adUnitId)) {
            if (isDebugBuild(context)) {
                Log.i(tag, "Low quality AdUnitId is empty")
            }
            if (activeViewGroups.contains(viewGroup)) {
                activeViewGroups.remove(viewGroup)
            }
            // Reports a fixed message here, while a failed load instead passes on the message from
            // loadAd.
            callback?.onError("AdUnitId is empty")
        } else {
            loadAd(
                context,
                viewGroup,
                adUnitId,
                type,
                scenario,
                adChoicesPlacement, closeIconRes,
                callback
            ) { msg, _ ->
                if (isDebugBuild(context)) {
                    Log.i(tag, "Load low quality failed")
                    Log.i(tag, msg)
                }
                if (activeViewGroups.contains(viewGroup)) {
                    activeViewGroups.remove(viewGroup)
                }
                // The type from the failure is ignored, because no tier is left that could use it.
                callback?.onError(msg)
            }
        }
    }

    /**
     * Returns "" when the application is not an AdsApplication.
     */
    open fun getAdsKey(application: Application, source: Int, type: Int): String {
        return if (application is AdsApplication) {
            application.getAdsKey(source, type)
        } else {
            ""
        }
    }

    /**
     * Defaults to true when the application is not an AdsApplication, so such an application is
     * treated as being in test mode.
     */
    open fun isTestMode(application: Application): Boolean {
        return if (application is AdsApplication) {
            application.isTestMode()
        } else {
            true
        }
    }

    /**
     * Backs isDebugBuild, so it decides whether any of this class's logging happens.
     */
    open fun isDebuggable(application: Application): Boolean {
        return if (application is AdsApplication) {
            application.isDebuggable()
        } else {
            false
        }
    }

    /**
     * functionError takes an error message and an ad type; calling it is the only way the chain
     * advances to the next tier.
     */
    protected abstract fun loadAd(
        context: Context,
        viewGroup: ViewGroup?,
        adUnitId: String,
        type: Int,
        scenario: String,
        adChoicesPlacement: Int,
        closeIconRes: Int,
        callback: NativeAdCallback?,
        functionError: (String, Int) -> Unit
    )

    /**
     * An empty result from any of these three getters makes the chain skip that tier.
     */
    protected abstract fun getHighAdUnitId(context: Context, source: Int): String

    protected abstract fun getCommonAdUnitId(context: Context, source: Int): String

    protected abstract fun getLowAdUnitId(context: Context, source: Int): String
}
