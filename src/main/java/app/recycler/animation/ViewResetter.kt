/*
 * Puts a view's alpha, scale, translation and rotation back to defaults, centers its pivot on the
 * measured size, and clears the animator's interpolator and start delay so old values do not carry
 * into the next animation.
 */
package app.recycler.animation

import android.view.View

object ViewResetter {
    @JvmStatic
    fun resetView(v: View) {
        v.alpha = 1f
        v.scaleY = 1f
        v.scaleX = 1f
        v.translationY = 0f
        v.translationX = 0f
        v.rotation = 0f
        v.rotationY = 0f
        v.rotationX = 0f
        v.pivotY = v.measuredHeight / 2f
        v.pivotX = v.measuredWidth / 2f
        v.animate().setInterpolator(null).startDelay = 0
    }
}
