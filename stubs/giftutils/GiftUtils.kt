// Stand-in for the promotion SDK's gift switch check: the gift feature is off.
package giftutils

import android.content.Context

object GiftUtils {
    @JvmStatic
    fun isGiftEnabled(context: Context?): Boolean = false
}
