// Stand-in for the promotion SDK's gift views: plain, empty views that show no promotion.
package net.fenvaro.android.xmlparser.widget.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle

class GiftSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun bindLifecycle(lifecycle: Lifecycle?) {}

    fun attach(lifecycle: Lifecycle?) {}

    fun setNightMode(nightMode: Boolean) {}

    fun release() {}
}

class GiftBadgeActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
