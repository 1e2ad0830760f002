// Stand-in for the promotion SDK's configuration (package promo): promotion is off.
package promo

import android.content.Context
import android.view.View

object PromoConfig {
    @JvmStatic
    fun isEnabled(context: Context?): Boolean = false
}

object PromotionFlags {
    @JvmStatic
    fun isPromotionEnabled(): Boolean = false

    @JvmStatic
    fun isRtl(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
}
