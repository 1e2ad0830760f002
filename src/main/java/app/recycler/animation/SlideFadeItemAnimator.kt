/*
 * Animates RecyclerView items with a vertical slide plus fade. An added item starts one
 * item-height above its slot and transparent, then drops into place while fading in. A removed
 * item rises by its height while fading out. Durations, interpolator and per-holder delays come
 * from BaseItemAnimator.
 */
package app.recycler.animation

import android.view.animation.Interpolator

import androidx.recyclerview.widget.RecyclerView

open class SlideFadeItemAnimator
    (interpolator: Interpolator) : BaseItemAnimator() {

    init {
        setInterpolator(interpolator)
    }

    // This must run before animateAddImpl so the slide has a start offset. A view with zero height
    // has no offset and only fades in.
    override fun preAnimateAddImpl(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        view.translationY = -view.height.toFloat()
        holder.itemView.alpha = 0f
    }

    override fun animateAddImpl(holder: RecyclerView.ViewHolder) {
        val animator = holder.itemView.animate()
        animator
                .translationY(0f)
                .alpha(1f)
                .setDuration(addDuration)
                .setInterpolator(itemInterpolator)
                .setListener(AddAnimatorListener(holder))
                .setStartDelay(getAddDelay(holder))
                .start()
    }

    // The end values mirror the add start state, so a removed item leaves along the same path an
    // added one arrives.
    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        val animator = holder.itemView.animate()
        animator
                .translationY(-holder.itemView.height.toFloat())
                .alpha(0f)
                .setDuration(removeDuration)
                .setInterpolator(itemInterpolator)
                .setListener(RemoveAnimatorListener(holder))
                .setStartDelay(getRemoveDelay(holder))
                .start()
    }
}
