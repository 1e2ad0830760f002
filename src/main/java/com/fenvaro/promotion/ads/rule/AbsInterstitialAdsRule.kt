/*
 * Base for interstitial-style rules that load one ad by trying the high, common and low ad unit
 * ids in turn. It moves to the next tier when a subclass getter returns an empty id or when loadAd
 * calls its onFailed lambda. loadHighInterstitial is the entry point; it sets the loading flag
 * without checking it first, so each call starts a new cascade. This class clears the flag only
 * when the low tier fails, and isLoaded reports that same flag. Subclasses provide the ids and the
 * real loadAd.
 */
package com.fenvaro.promotion.ads.rule

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import ads.AdsApplication
import ads.AdsCallback

abstract class AbsInterstitialAdsRule : RewardedAdsRule {

    /**
     * Written only through setLoading and read only by isLoaded.
     */
    private var loading = false

    protected open val tag: String = AbsInterstitialAdsRule::class.java.simpleName

    protected fun loadLowInterstitial(
        context: Context,
        source: Int,
        callback: AdsCallback<Unit>?
    ) {
        val adUnitId = getLowAdUnitId(context, source)
        if (TextUtils.isEmpty(adUnitId)) {
            if (isDebugLogEnabled(context)) Log.i(
                tag,
                "Low quality AdUnitId is empty"
            )
            setLoading(false)
            // Ends a cascade in which no tier loaded. For example, an empty high id, then a
            // failing common loadAd, then an empty low id reports "AdUnitId is empty" here.
            callback?.onLoadFailed("AdUnitId is empty")
        } else {
            // A low-tier failure is final: loading is cleared and the subclass's message goes to
            // the callback.
            loadAd(context, adUnitId, callback) { msg ->
                if (isDebugLogEnabled(context)) {
                    Log.i(tag, "Load low quality failed")
                    Log.i(tag, msg)
                }
                setLoading(false)
                callback?.onLoadFailed(msg)
            }
        }
    }

    /**
     * Implementations must call onFailed with a message on failure for the next tier to run;
     * nothing in this class clears loading after a success.
     */
    protected abstract fun loadAd(
        context: Context,
        adUnitId: String,
        callback: AdsCallback<Unit>?,
        onFailed: (String) -> Unit
    )

    protected abstract fun getCommonAdUnitId(context: Context, source: Int): String

    protected abstract fun getHighAdUnitId(context: Context, source: Int): String

    protected abstract fun getLowAdUnitId(context: Context, source: Int): String

    protected fun setLoading(value: Boolean) {
        this.loading = value
    }

    override fun isLoaded(): Boolean = loading

    /**
     * Yields an empty string when the host is not an AdsApplication.
     */
    open fun resolveAdsKey(application: Application, source: Int, type: Int): String {
        return if (application is AdsApplication) {
            application.getAdsKey(source, type)
        } else ""
    }

    open fun isAdsEnabled(application: Application): Boolean {
        return if (application is AdsApplication) application.isAdsEnabled() else true
    }

    open fun isDebugMode(application: Application): Boolean {
        return if (application is AdsApplication) application.isDebugMode() else false
    }

    /**
     * Resolves the host Application from any context; an application context that is not an
     * Application turns logging off.
     */
    protected fun isDebugLogEnabled(context: Context): Boolean {
        val applicationContext = context.applicationContext
        if (applicationContext is Application) {
            return isDebugMode(applicationContext)
        }
        return false
    }

    protected fun loadCommonInterstitial(context: Context, source: Int, callback: AdsCallback<Unit>?) {
        val adUnitId = getCommonAdUnitId(context, source)

        if (TextUtils.isEmpty(adUnitId)) {
            if (isDebugLogEnabled(context)) Log.i(
                tag,
                "Common quality AdUnitId is empty"
            )
            loadLowInterstitial(context, source, callback)
        } else {
            loadAd(context, adUnitId, callback) { msg ->
                if (isDebugLogEnabled(context)) {
                    Log.i(tag, "Load common quality failed")
                    Log.i(tag, msg)
                }
                loadLowInterstitial(context, source, callback)
            }
        }
    }

    protected fun loadHighInterstitial(context: Context, source: Int, callback: AdsCallback<Unit>?) {
        // Set before any id lookup, so the flag is already true if every tier then fails and
        // clears it again.
        setLoading(true)

        val adUnitId = getHighAdUnitId(context, source)

        if (TextUtils.isEmpty(adUnitId)) {
            if (isDebugLogEnabled(context)) Log.i(
                tag,
                "High quality AdUnitId is empty"
            )
            loadCommonInterstitial(context, source, callback)
        } else {
            loadAd(context, adUnitId, callback) { msg ->
                if (isDebugLogEnabled(context)) {
                    Log.i(tag, "Load high quality failed")
                    Log.i(tag, msg)
                }
                loadCommonInterstitial(context, source, callback)
            }
        }
    }

}
