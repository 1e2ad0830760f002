/*
 * Contract for item add and remove animations on RecyclerView holders. The animate methods get a
 * listener to notify, and the end methods stop a holder's running animation.
 */
package app.recycler.animation

import android.animation.Animator

import androidx.recyclerview.widget.RecyclerView

interface ItemAnimatorCallbacks {
    fun animateAdd(holder: RecyclerView.ViewHolder, listener: Animator.AnimatorListener)
    fun animateRemove(holder: RecyclerView.ViewHolder, listener: Animator.AnimatorListener)
    fun endAddAnimation(holder: RecyclerView.ViewHolder)
    fun endRemoveAnimation(holder: RecyclerView.ViewHolder)
}
