/*
 * Base for banner ad rules that fill a given ViewGroup with a banner, trying the high, common and
 * low ad keys in order. It falls to the next tier when a key is empty or when loadAd reports an
 * error. Each tier's getter returns its key paired with the view to use, and that view, not the
 * original, is passed on to every later tier. addBannerToViewGroup is the helper that puts the
 * view on screen, optionally beneath a close button. Per-container state lives in adsByViewGroup
 * and loadingViewGroups, and clear empties both.
 */
package com.fenvaro.promotion.ads.rule

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import ads.AdsApplication
import ads.BannerCallback
import banner.BannerAd
import java.lang.ref.WeakReference

abstract class AbsBannerAdsRule : BannerAdsRule {

    protected open val tag: String = AbsBannerAdsRule::class.java.simpleName

    /**
     * Banner owned by each container. clear destroys every banner and empties its container before
     * dropping the map.
     */
    protected open val adsByViewGroup = mutableMapOf<ViewGroup, BannerAd>()

    /**
     * Containers with a banner load in progress. This class only removes entries, on the final
     * low-tier failure, and clear empties the whole set.
     */
    protected open val loadingViewGroups = mutableSetOf<ViewGroup>()

    protected open fun loadCommonBanner(
        context: Context,
        source: Int,
        viewGroup: ViewGroup,
        adview: View,
        backgroundColor: Int,
        closeIconResId: Int,
        closePadding: Int,
        bannerListener: BannerCallback?
    ) {
        // The returned view replaces adview for this tier and for every later tier, so a getter
        // can swap the view passed down the chain.
        val (key, view) = getCommonAdKey(context, adview, source)
        if (TextUtils.isEmpty(key)) {
            if (isDebugLogEnabled(context)) Log.i(
                tag,
                "Common quality AdUnitId is empty"
            )
            loadLowBanner(
                context,
                source,
                viewGroup,
                view,
                backgroundColor,
                closeIconResId,
                closePadding,
                bannerListener
            )
        } else {
            // onError continues to the low tier; the subclass's loadAd handles success entirely.
            loadAd(
                viewGroup,
                view,
                backgroundColor,
                closeIconResId,
                closePadding,
                bannerListener
            ) { msg ->
                if (isDebugLogEnabled(context)) {
                    Log.i(tag, "Load common quality failed")
                    Log.i(tag, msg)
                }
                loadLowBanner(
                    context,
                    source,
                    viewGroup,
                    view,
                    backgroundColor,
                    closeIconResId,
                    closePadding,
                    bannerListener
                )
            }
        }
    }

    /**
     * Entry point of the cascade: high, then common, then low. The tiers differ only in which key
     * getter they ask and where a failure goes next.
     */
    protected open fun loadHighBanner(
        context: Context,
        source: Int,
        viewGroup: ViewGroup,
        adview: View,
        backgroundColor: Int,
        closeIconResId: Int,
        closePadding: Int,
        bannerListener: BannerCallback?
    ) {
        val (key, view) = getHighAdKey(context, adview, source)
        if (TextUtils.isEmpty(key)) {
            if (isDebugLogEnabled(context)) Log.i(tag, "High quality AdUnitId is empty")

            loadCommonBanner(
                context,
                source,
                viewGroup,
                view,
                backgroundColor,
                closeIconResId,
                closePadding,
                bannerListener
            )
        } else {
            loadAd(
                viewGroup,
                view,
                backgroundColor,
                closeIconResId,
                closePadding,
                bannerListener

            ) { msg ->
                if (isDebugLogEnabled(context)) {
                    Log.i(tag, "Load high quality failed")
                    Log.i(tag, msg)
                }
                loadCommonBanner(
                    context,
                    source,
                    viewGroup,
                    view,
                    backgroundColor,
                    closeIconResId,
                    closePadding,
                    bannerListener
                )
            }
        }
    }

    protected open fun loadLowBanner(
        context: Context,
        source: Int,
        viewGroup: ViewGroup,
        adview: View,
        backgroundColor: Int,
        closeIconResId: Int,
        closePadding: Int,
        bannerListener: BannerCallback?
    ) {
        val (key, view) = getLowAdKey(context, adview, source)
        if (TextUtils.isEmpty(key)) {
            if (isDebugLogEnabled(context)) Log.i(tag, "Low quality AdUnitId is empty")
            // Removes the container from the in-progress set before reporting, so the set no
            // longer lists a container whose load has ended.
            if (loadingViewGroups.contains(viewGroup)) {
                loadingViewGroups.remove(viewGroup)
            }

            // When every tier's key is empty, the listener sees "AdUnitId is empty"; a low-tier
            // loadAd error instead passes its own message, below.
            bannerListener?.onLoadFailed("AdUnitId is empty")
        } else {
            loadAd(
                viewGroup,
                view,
                backgroundColor,
                closeIconResId,
                closePadding,
                bannerListener

            ) { msg ->
                if (isDebugLogEnabled(context)) {
                    Log.i(tag, "Load low quality failed")
                    Log.i(tag, msg)
                }
                if (loadingViewGroups.contains(viewGroup)) {
                    loadingViewGroups.remove(viewGroup)
                }
                bannerListener?.onLoadFailed(msg)
            }
        }
    }

    /**
     * Implementations must call onError with a message on failure for the cascade to continue;
     * each tier passes the lambda that chooses the next step.
     */
    abstract fun loadAd(
        viewGroup: ViewGroup,
        adView: View,
        backgroundColor: Int,
        closeIconResId: Int,
        closePadding: Int,
        bannerAdListener: BannerCallback?,
        onError: (String) -> Unit,
    )


    override fun clear() {
        loadingViewGroups.clear()
        adsByViewGroup.forEach {
            it.value.destroy()
            it.key.removeAllViews()
        }
        adsByViewGroup.clear()
    }


    /**
     * Sets the container's background, then shows adView either alone or beneath a close button; a
     * null target makes the call do nothing.
     */
    protected open fun addBannerToViewGroup(
        target: ViewGroup?,
        adView: View,
        backgroundColor: Int,
        closeIconResId: Int,
        closePadding: Int,
        listener: BannerCallback? = null
    ) {
        target?.let { viewGroup ->
            viewGroup.setBackgroundColor(backgroundColor)

            // A closeIconResId of 0 means no close button, so the ad view goes straight into the
            // container.
            if (closeIconResId != 0) {
                val context = adView.context
                val contentContainer = createCloseButtonContainer(
                    context = context,
                    closeIconResId = closeIconResId,
                    padding = closePadding,
                    listener = listener
                ).get()
                // The container comes from a WeakReference; if get() returns null, the ad view is
                // added without a close button.
                if (contentContainer != null) {
                    val container = contentContainer as LinearLayout
                    val adViewParent = adView.parent as? ViewGroup
                    // adView must have no parent before addView, so its current parent is emptied;
                    // this also removes any siblings in that parent.
                    adViewParent?.removeAllViews()

                    val adViewParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Added after the close button in a vertical layout, so the ad sits below the
                    // button at full width.
                    container.addView(adView, adViewParams)

                    // Replacing the target's children leaves exactly one banner layout in the
                    // container.
                    viewGroup.removeAllViews()
                    viewGroup.addView(contentContainer)
                } else {
                    viewGroup.removeAllViews()
                    viewGroup.addView(adView)
                }
            } else {
                viewGroup.removeAllViews()
                viewGroup.addView(adView)
            }
        }
    }

    protected open fun createCloseButtonContainer(
        context: Context,
        closeIconResId: Int,
        padding: Int,
        listener: BannerCallback?
    ): WeakReference<ViewGroup> {
        // Vertical, full width and wrapping its height, so it stacks the close button above the
        // ad.
        val contentContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        }

        val closeButton = ImageView(context).apply {
            setImageResource(closeIconResId)
            setPadding(padding, padding, padding, padding)
        }

        contentContainer.removeAllViews()

        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // In a vertical LinearLayout only the horizontal part of this gravity applies, so the
            // button aligns to the end edge.
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }
        contentContainer.addView(closeButton, params)
        // A click only forwards to listener.onClose; this class does not hide or destroy the
        // banner itself.
        closeButton.setOnClickListener { onCloseClicked(listener,it) }
        return WeakReference(contentContainer)
    }

    private fun onCloseClicked(listener: BannerCallback?, view: View) {
        listener?.onClose()
    }

    /**
     * Each getter returns the key for its tier and the view to use; an empty key skips the tier
     * without calling loadAd.
     */
    abstract fun getHighAdKey(context: Context, adview: View, source: Int): Pair<String, View>

    abstract fun getCommonAdKey(context: Context, adview: View, source: Int): Pair<String, View>

    abstract fun getLowAdKey(context: Context, adview: View, source: Int): Pair<String, View>


    open fun isAdsEnabled(application: Application): Boolean {
        return if (application is AdsApplication) application.isAdsEnabled() else true
    }

    open fun isDebugMode(application: Application): Boolean {
        return if (application is AdsApplication) application.isDebugMode() else false
    }

    /**
     * Resolves the host Application through the application context, so any context from the app
     * works; otherwise logging stays off.
     */
    protected fun isDebugLogEnabled(context: Context): Boolean {
        val applicationContext = context.applicationContext
        if (applicationContext is Application) {
            return isDebugMode(applicationContext)
        }
        return false
    }
}
