// Stand-in for the promotion SDK (package promotion): no app list, no gift list, no promotion
// dialog. The exit dialog is skipped, so the activity simply finishes.
package promotion

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View

open class GiftItem(val packageName: String = "", val title: String = "")

interface GiftListener {
    fun onGiftListLoaded(result: ArrayList<GiftItem>): Boolean
}

object PromotionSdk {
    @JvmStatic
    fun loadAppList(context: Context, path: String) {}

    @JvmStatic
    fun setGiftListener(activity: Activity, listener: GiftListener?) {}

    @JvmStatic
    fun setGiftList(list: ArrayList<GiftItem>?) {}

    @JvmStatic
    fun notifyGiftsUpdated(activity: Activity) {}

    @JvmStatic
    fun onResume(activity: Activity) {}

    @JvmStatic
    fun shouldShowDialog(): Boolean = false

    @JvmStatic
    fun showDialog(activity: Activity) {}

    @JvmStatic
    fun showExitDialog(activity: Activity) {
        activity.finish()
    }

    @JvmStatic
    fun onWindowFocused(activity: Activity, onShown: () -> Unit) {}

    @JvmStatic
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int) {}

    @JvmStatic
    fun release(application: Application) {}
}

/** The promotion features are off in the stand-in. */
object PromotionFlags {
    @JvmStatic
    fun isPromotionEnabled(): Boolean = false

    @JvmStatic
    fun isGiftEnabled(): Boolean = false

    @JvmStatic
    fun isGiftVisible(): Boolean = false

    @JvmStatic
    fun isMenuVisible(): Boolean = false

    @JvmStatic
    fun isRtl(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
}

object PromotionUtils {
    @JvmStatic
    fun isEnabled(context: Context?): Boolean = false
}

object PromotionChecker {
    @JvmStatic
    fun isEnabled(context: Context?): Boolean = false
}
