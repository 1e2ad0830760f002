/*
 * Base for app-open ad rules that load one ad by trying up to three ad unit ids in order: high,
 * common, then low. It moves down a tier when a subclass getter returns an empty id or when loadAd
 * reports failure through its onFailed lambda. Subclasses supply the ids and the real loadAd. The
 * loading flag is set only by loadHighQuality, and this class clears it only when the low tier
 * also fails, so success handling must clear it through setLoading. The loaded flag changes only
 * through setLoaded and backs isLoaded, isClosed and isReady.
 */
package com.fenvaro.promotion.ads.rule

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import ads.AdsApplication
import ads.AdsCallback

abstract class AbsAppOpenAdsRule : InterstitialAdsRule {

    /**
     * Read only by loadHighQuality, so a second call made while a load is in flight returns
     * without doing anything.
     */
    private var loading = false

    private var loaded = false

    protected open val tag: String = AbsAppOpenAdsRule::class.java.simpleName


    protected fun loadHighQuality(
        context: Context,
        source: Int,
        callback: AdsCallback<Unit>?
    ) {
        // Prevent duplicate loading
        if (loading) return
        loading = true

        val adUnitId = getHighAdUnitId(context, source)

        if (TextUtils.isEmpty(adUnitId)) {
            if (isDebugLogEnabled(context)) Log.i(
                tag,
                "High quality AdUnitId is empty"
            )
            // An empty high id skips straight to the common tier without calling loadAd, and
            // loadCommonQuality does not check the loading flag itself.
            loadCommonQuality(context, source, callback)
        } else {
            loadAd(context, adUnitId, callback) { msg ->
                if (isDebugLogEnabled(context)) {
                    Log.i(tag, "Load high quality failed")
                    Log.i(tag, msg)
                }
                loadCommonQuality(context, source, callback)
            }
        }
    }

    protected fun loadLowQuality(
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
            // This is the terminal failure for an empty low id. For example, an empty high id,
            // then a common loadAd failure, then an empty low id ends here with "AdUnitId is
            // empty" rather than the common tier's message.
            callback?.onLoadFailed("AdUnitId is empty")
        } else {
            loadAd(context, adUnitId, callback) { msg ->
                if (isDebugLogEnabled(context)) {
                    Log.i(tag, "Load low quality failed")
                    Log.i(tag, msg)
                }
                setLoading(false)
                // Only the low tier's own failure message reaches the callback; messages from the
                // higher tiers are only logged, and only when debug logging is on.
                callback?.onLoadFailed(msg)
            }
        }
    }

    override fun clear() {}

    protected abstract fun getHighAdUnitId(context: Context, source: Int): String

    protected abstract fun getCommonAdUnitId(context: Context, source: Int): String

    protected abstract fun getLowAdUnitId(context: Context, source: Int): String


    protected abstract fun loadAd(
        context: Context,
        adUnitId: String,
        callback: AdsCallback<Unit>?,
        onFailed: (String) -> Unit
    )

    protected fun setLoading(value: Boolean) {
        this.loading = value
    }

    protected fun setLoaded(value: Boolean) {
        this.loaded = value
    }

    override fun isLoaded(): Boolean = loaded

    override fun isClosed(): Boolean = loaded

    protected fun isReady(): Boolean = loaded

    /**
     * Returns an empty string when the host application is not an AdsApplication.
     */
    open fun resolveAdsKey(application: Application, source: Int, type: Int): String {
        return if (application is AdsApplication) {
            application.getAdsKey(source, type)
        } else ""
    }

    /**
     * When the host is not an AdsApplication, ads default to enabled here and isDebugMode defaults
     * to false.
     */
    open fun isAdsEnabled(application: Application): Boolean {
        return if (application is AdsApplication) application.isAdsEnabled() else true
    }

    open fun isDebugMode(application: Application): Boolean {
        return if (application is AdsApplication) application.isDebugMode() else false
    }

    /**
     * Checks the application context rather than the given one, so an Activity or Service context
     * still resolves to the host Application; any other application context turns logging off.
     */
    protected fun isDebugLogEnabled(context: Context): Boolean {
        val applicationContext = context.applicationContext
        if (applicationContext is Application) {
            return isDebugMode(applicationContext)
        }
        return false
    }

    protected fun loadCommonQuality(context: Context, source: Int, callback: AdsCallback<Unit>?) {
        val adUnitId = getCommonAdUnitId(context, source)

        if (TextUtils.isEmpty(adUnitId)) {
            if (isDebugLogEnabled(context)) Log.i(
                tag,
                "Common quality AdUnitId is empty"
            )
            loadLowQuality(context, source, callback)
        } else {
            loadAd(context, adUnitId, callback) { msg ->
                if (isDebugLogEnabled(context)) {
                    Log.i(tag, "Load common quality failed")
                    Log.i(tag, msg)
                }
                loadLowQuality(context, source, callback)
            }
        }
    }
}
