// Stand-in for the promotion SDK's gift views: plain, empty views that show no promotion.
package net.fenvaro.android.xmlparser.widget.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle

/** Holds the gift and pin icons its layout declares; shows no promotion of its own. */
class GiftSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun bindLifecycle(lifecycle: Lifecycle?) {}

    fun attach(lifecycle: Lifecycle?) {}

    fun setNightMode(nightMode: Boolean) {}

    fun release() {}
}

class GiftBadgeActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun setGiftColor(color: Int) {}

    fun refreshBadge() {}
}
