/*
 * Queues adds and removes from animateAdd and animateRemove, then starts them in
 * runPendingAnimations, removals before additions, and keeps each started holder in
 * removeAnimations or addAnimations. Holders leave those lists only in the onAnimationEnd of
 * AddAnimatorListener or RemoveAnimatorListener. An animation started by a subclass without one of
 * these listeners leaves isRunning true and animationsFinished unsent. Moves and changes are
 * reported finished at once and never animated.
 */
package app.recycler.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * Item animator whose subclasses say how an item enters ([animateAddImpl], prepared by
 * [preAnimateAddImpl]) and leaves ([animateRemoveImpl]). Removals run first, then additions;
 * moves and changes are applied at once.
 */
abstract class BaseItemAnimator : SimpleItemAnimator() {

    protected var itemInterpolator: Interpolator = LinearInterpolator()
        private set
    /**
     * pendingRemovals and pendingAdditions hold holders between animate* and runPendingAnimations;
     * removeAnimations and addAnimations hold those whose animations have been started.
     */
    private val pendingRemovals = ArrayList<RecyclerView.ViewHolder>()
    private val pendingAdditions = ArrayList<RecyclerView.ViewHolder>()
    private val removeAnimations = ArrayList<RecyclerView.ViewHolder>()
    private val addAnimations = ArrayList<RecyclerView.ViewHolder>()

    fun setInterpolator(interpolator: Interpolator) {
        this.itemInterpolator = interpolator
    }

    open fun preAnimateAddImpl(holder: RecyclerView.ViewHolder) {}

    open fun preAnimateRemoveImpl(holder: RecyclerView.ViewHolder) {}

    abstract fun animateAddImpl(holder: RecyclerView.ViewHolder)

    abstract fun animateRemoveImpl(holder: RecyclerView.ViewHolder)

    /** Staggers additions by their position. */
    protected fun getAddDelay(holder: RecyclerView.ViewHolder): Long =
        kotlin.math.abs(holder.layoutPosition * addDuration / 4)

    /** Staggers removals by their position. */
    protected fun getRemoveDelay(holder: RecyclerView.ViewHolder): Long =
        kotlin.math.abs(holder.oldPosition * removeDuration / 4)

    /**
     * Any earlier animation of the holder is ended first and its view reset, so
     * preAnimateRemoveImpl sets start values on a clean view. Returning true asks for a
     * runPendingAnimations call.
     */
    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        ViewResetter.resetView(holder.itemView)
        preAnimateRemoveImpl(holder)
        pendingRemovals.add(holder)
        return true
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        ViewResetter.resetView(holder.itemView)
        preAnimateAddImpl(holder)
        pendingAdditions.add(holder)
        return true
    }

    /**
     * The item jumps to its new place; false means there is nothing for runPendingAnimations to
     * do.
     */
    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        dispatchMoveFinished(holder)
        return false
    }

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder?,
        fromLeft: Int, fromTop: Int, toLeft: Int, toTop: Int
    ): Boolean {
        // The old holder is reported as old and a distinct new holder as new. When both are the
        // same holder, it is reported only once.
        dispatchChangeFinished(oldHolder, true)
        if (newHolder != null && newHolder !== oldHolder) dispatchChangeFinished(newHolder, false)
        return false
    }

    /**
     * Each holder is put in its running list before its Impl is called.
     */
    override fun runPendingAnimations() {
        for (holder in pendingRemovals) {
            removeAnimations.add(holder)
            animateRemoveImpl(holder)
        }
        pendingRemovals.clear()
        for (holder in pendingAdditions) {
            addAnimations.add(holder)
            animateAddImpl(holder)
        }
        pendingAdditions.clear()
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        // For a running holder, cancelling the view's animation ends it through its listener.
        item.itemView.animate().cancel()
        // A holder still pending never started, so it is reset and reported finished here instead.
        if (pendingRemovals.remove(item)) {
            ViewResetter.resetView(item.itemView)
            dispatchRemoveFinished(item)
        }
        if (pendingAdditions.remove(item)) {
            ViewResetter.resetView(item.itemView)
            dispatchAddFinished(item)
        }
        dispatchFinishedWhenDone()
    }

    override fun endAnimations() {
        // The loops run over copies because endAnimation removes holders from the pending lists.
        for (holder in ArrayList(pendingRemovals)) endAnimation(holder)
        for (holder in ArrayList(pendingAdditions)) endAnimation(holder)
        for (holder in ArrayList(removeAnimations)) holder.itemView.animate().cancel()
        for (holder in ArrayList(addAnimations)) holder.itemView.animate().cancel()
        dispatchAnimationsFinished()
    }

    override fun isRunning(): Boolean =
        pendingRemovals.isNotEmpty() || pendingAdditions.isNotEmpty() ||
            removeAnimations.isNotEmpty() || addAnimations.isNotEmpty()

    private fun dispatchFinishedWhenDone() {
        if (!isRunning) dispatchAnimationsFinished()
    }

    /**
     * To be set on the animation that animateAddImpl starts, so the start, end and reset of the
     * holder are reported.
     */
    inner class AddAnimatorListener(private val holder: RecyclerView.ViewHolder) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            dispatchAddStarting(holder)
        }

        override fun onAnimationCancel(animation: Animator) {
            ViewResetter.resetView(holder.itemView)
        }

        /**
         * Removing the holder here is what lets isRunning turn false once the last animation ends.
         */
        override fun onAnimationEnd(animation: Animator) {
            ViewResetter.resetView(holder.itemView)
            addAnimations.remove(holder)
            dispatchAddFinished(holder)
            dispatchFinishedWhenDone()
        }
    }

    inner class RemoveAnimatorListener(private val holder: RecyclerView.ViewHolder) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            dispatchRemoveStarting(holder)
        }

        override fun onAnimationCancel(animation: Animator) {
            ViewResetter.resetView(holder.itemView)
        }

        override fun onAnimationEnd(animation: Animator) {
            ViewResetter.resetView(holder.itemView)
            removeAnimations.remove(holder)
            dispatchRemoveFinished(holder)
            dispatchFinishedWhenDone()
        }
    }
}
