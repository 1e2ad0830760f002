// Stand-in for the promotion SDK's gift helper (package gift). It loads no gift list and sells
// nothing: nothing is purchased, the gift views stay hidden and ads are not waived.
package gift

import android.app.Activity
import android.content.Context
import android.view.MenuItem
import android.view.View
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

/** One entry of the SDK's gift list. */
open class GiftItem(val packageName: String = "", val title: String = "")

interface GiftListListener {
    fun onGiftListLoaded(arrayList: ArrayList<GiftItem>?): Boolean
}

interface GiftLoadCallback {
    fun onGiftsLoaded(result: ArrayList<GiftItem>): Boolean
}

interface GiftResultListener {
    fun onResultsReceived(reminders: ArrayList<GiftItem>?): Boolean
}

object GiftHelper {
    private val gifts = ArrayList<GiftItem>()

    /** No purchase is ever made through the stand-in store. */
    @JvmStatic
    fun isPurchased(): Boolean = false

    /** Ads are never waived, as nothing is bought. */
    @JvmStatic
    fun shouldHideAds(context: Context?): Boolean = false

    @JvmStatic
    fun isGiftHidden(): Boolean = true

    @JvmStatic
    fun isGiftDisabled(): Boolean = true

    @JvmStatic
    fun checkUpdate(context: Context?) {}

    @JvmStatic
    fun attachGiftSwitch(activity: Activity?, view: View?) {
        view?.visibility = View.GONE
    }

    @JvmStatic
    fun attachGiftSwitchView(activity: Activity?, view: GiftSwitchView?) = attachGiftSwitch(activity, view)

    @JvmStatic
    fun setupGiftView(activity: Activity?, view: GiftSwitchView?) = attachGiftSwitch(activity, view)

    @JvmStatic
    fun setupGiftMenuItem(activity: Activity?, item: MenuItem?, view: GiftSwitchView?) {
        item?.isVisible = false
    }

    @JvmStatic
    fun bindGiftMenuItem(activity: Activity?, item: MenuItem?, view: GiftSwitchView?) =
        setupGiftMenuItem(activity, item, view)

    @JvmStatic
    fun bindGiftView(activity: Activity?, item: MenuItem?, view: GiftSwitchView?) =
        setupGiftMenuItem(activity, item, view)

    @JvmStatic
    fun refreshGiftSwitchView(activity: Activity?, view: GiftSwitchView?) = attachGiftSwitch(activity, view)

    /** The SDK has no gift server: no list arrives, so the listeners are never called. */
    @JvmStatic
    fun loadGifts(activity: Activity?, callback: GiftLoadCallback?) {}

    @JvmStatic
    fun requestGifts(activity: Activity?, listener: GiftResultListener?) {}

    @JvmStatic
    fun refreshGifts(activity: Activity?) {}

    @JvmStatic
    fun updateGifts(activity: Activity?) {}

    @JvmStatic
    fun setGiftList(list: ArrayList<GiftItem>?) {
        gifts.clear()
        list?.let { gifts.addAll(it) }
    }

    @JvmStatic
    fun setGifts(list: ArrayList<GiftItem>?) = setGiftList(list)

    @JvmStatic
    fun updateGiftList(list: ArrayList<GiftItem>?) = setGiftList(list)
}
