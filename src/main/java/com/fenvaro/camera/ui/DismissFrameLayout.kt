/*
 * Lets the user drag the image children of a frame layout to dismiss them. A TouchGestureDetector
 * receives all touch events. Each vertical drag step shrinks every AppCompatImageView child,
 * shifts its margins, and reports progress as total vertical distance over layout height. When a
 * drag with touchStartLocation 1 ends, progress of 0.2 or more calls onDismiss; below that, a 500
 * ms animation returns the images to their first-step geometry and then calls onCancel.
 */
package com.fenvaro.camera.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

class DismissFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val dragHelper: TouchGestureDetector
    /**
     * Size and margins of an image child, taken on the first drag step; initHeight <= 0 means none
     * have been taken yet. Nothing resets them, so every restore returns to that first snapshot.
     */
    private var initWidth = 0
    private var initHeight = 0
    private var initLeft = 0
    private var initTop = 0
    /**
     * Size and margins after the latest drag step, where the restore animation starts; all image
     * children share them, so with several children the last one processed wins.
     */
    private var currentWidth = 0
    private var currentHeight = 0
    private var currentMarginLeft = 0
    private var currentMarginTop = 0
    /**
     * Total drag over layout height; for example, 300 px down in a 1500 px layout gives 0.2,
     * exactly the dismiss threshold.
     */
    private var scaleProgress = 0f

    init {
        dragHelper = TouchGestureDetector(context, object : TouchGestureDetector.TouchGestureListener {
            override fun onVerticalDrag(deltaX: Float, deltaY: Float, totalDistanceY: Float) {
                translateChildren(deltaX, deltaY, totalDistanceY)
            }

            override fun onDragEnd(
                touchStartLocation: Int,
                deltaX: Float,
                deltaY: Float
            ) {
                // Drags that end with no listener, or with another touchStartLocation, leave the
                // children where the drag left them.
                if (dismissListener == null || touchStartLocation != 1) {
                    return
                }

                // Dismiss past 20% of the height, otherwise animate back.
                if (scaleProgress >= 0.2f) {
                    dismissListener!!.onDismiss()
                } else {
                    animateRestoreChildren()
                }
            }

            override fun onHorizontalDrag(deltaX: Float, deltaY: Float) {}

        })
    }

    /**
     * Applies one drag step to all children, then recomputes progress from the running total
     * rather than from the step; with no children, progress is neither updated nor reported.
     */
    private fun translateChildren(deltaX: Float, deltaY: Float, totalDistanceY: Float) {
        val count = childCount
        if (count > 0) {
            for (i in 0 until count) {
                val child = getChildAt(i)
                transformChild(child, deltaX, deltaY, totalDistanceY)
            }
            scaleProgress = totalDistanceY / height
            if (dismissListener != null) dismissListener!!.onProgress(scaleProgress)
        }
    }

    /**
     * Gives each image child its own set of five animators, which run from the current geometry
     * back to the snapshot and from progress back to 0; if no child qualifies, nothing runs and
     * onCancel is never called.
     */
    private fun animateRestoreChildren() {
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            val params = child.layoutParams as MarginLayoutParams
            if (initWidth > 0 && initHeight > 0 && currentWidth > 0 && currentHeight > 0 && child is AppCompatImageView) {
                val yearWidthAnimator = ValueAnimator
                    .ofInt(currentWidth, initWidth)

                yearWidthAnimator.interpolator = DecelerateInterpolator()
                yearWidthAnimator.addUpdateListener { animation: ValueAnimator ->
                    setAnimatedWidth(
                        params,
                        child,
                        animation
                    )
                }

                val yearHeightAnimation = ValueAnimator
                    .ofInt(currentHeight, initHeight)
                yearHeightAnimation.interpolator = DecelerateInterpolator()
                yearHeightAnimation
                    .addUpdateListener { animation: ValueAnimator ->
                        setAnimatedHeight(
                            params,
                            child,
                            animation
                        )
                    }

                val yearLeftMarginAnimation = ValueAnimator
                    .ofInt(currentMarginLeft, initLeft)
                yearLeftMarginAnimation.interpolator = DecelerateInterpolator()
                yearLeftMarginAnimation
                    .addUpdateListener { animation: ValueAnimator ->
                        setAnimatedLeftMargin(
                            params,
                            child,
                            animation
                        )
                    }

                val yearRightMarginAnimation = ValueAnimator
                    .ofInt(currentMarginTop, initTop)
                yearRightMarginAnimation.interpolator = DecelerateInterpolator()
                yearRightMarginAnimation
                    .addUpdateListener { animation: ValueAnimator ->
                        setAnimatedTopMargin(
                            params,
                            child,
                            animation
                        )
                    }

                // Lets the listener see progress fall back to 0 alongside the geometry.
                val progressAnimator = ValueAnimator
                    .ofFloat(scaleProgress, 0f)
                progressAnimator.interpolator = DecelerateInterpolator()
                progressAnimator.addUpdateListener { animation -> updateScaleProgress(this, animation) }

                val animatorSet = AnimatorSet()
                animatorSet
                    .setDuration(500)
                animatorSet.playTogether(
                    yearWidthAnimator, yearHeightAnimation,
                    yearLeftMarginAnimation, yearRightMarginAnimation, progressAnimator
                )
                animatorSet
                    .addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        // Animator also calls onAnimationEnd after a cancel, so onCancel is
                        // reported either way, once per image child.
                        override fun onAnimationEnd(animation: Animator) {
                            if (dismissListener != null) {
                                dismissListener!!.onCancel()
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                animatorSet.start()

            }

        }

    }

    /**
     * Each setter writes one field of the params object shared by the four animators and reassigns
     * it, which makes the child lay out again.
     */
    private fun setAnimatedWidth(
        params: MarginLayoutParams,
        child: View,
        animation: ValueAnimator
    ) {
        params
            .width = animation.animatedValue as Int
        child.layoutParams = params
    }

    private fun setAnimatedHeight(
        params: MarginLayoutParams,
        child: View,
        animation: ValueAnimator
    ) {
        params
            .height = animation.animatedValue as Int
        child.layoutParams = params
    }

    private fun setAnimatedLeftMargin(
        params: MarginLayoutParams,
        child: View,
        animation: ValueAnimator
    ) {
        params
            .leftMargin = animation.animatedValue as Int
        child.layoutParams = params
    }

    private fun setAnimatedTopMargin(
        params: MarginLayoutParams,
        child: View,
        animation: ValueAnimator
    ) {
        params
            .topMargin = animation.animatedValue as Int
        child.layoutParams = params
    }

    /**
     * Only forwards the value to the listener; scaleProgress keeps its release value until the
     * next drag step.
     */
    private fun updateScaleProgress(
        layout: DismissFrameLayout,
        animation: ValueAnimator
    ) {
        val progress = animation.animatedValue as Float
        if (layout.dismissListener != null) {
            layout.dismissListener!!.onProgress(progress)
        }
    }

    /**
     * Non-image children are skipped; image sizes change relative to the snapshot size, so each
     * dragged pixel shrinks the image by the same amount.
     */
    private fun transformChild(
        child: View,
        deltaX: Float,
        deltaY: Float,
        totalDistanceY: Float
    ) {
        if (child is AppCompatImageView) {
            val params =
                child.layoutParams as MarginLayoutParams
            // Non-positive widths such as MATCH_PARENT or WRAP_CONTENT are replaced with the
            // measured pixel size, so the subtraction below works in pixels.
            if (params.width <= 0) {
                params.width = child.width
            }
            if (params.height <= 0) {
                params.height = child.height
            }
            // Runs until a child with a positive height has been recorded.
            if (initHeight <= 0) {
                initHeight = child.height
                initWidth = child.width
                initLeft = params.leftMargin
                initTop = params.topMargin
            }

            // Uses the step, not the total: a 30 px step in a 1500 px layout gives 0.02, so a 500
            // by 1000 image loses 10 by 20 px.
            val percent = deltaY / height
            val scaleWidth = (initWidth * percent).toInt()
            val scaleHeight = (initHeight * percent).toInt()
            // Size changes only while the total drag is downward; a negative step then grows the
            // image back.
            if(totalDistanceY > 0) {
                params.width = params.width - scaleWidth
                params.height = params.height - scaleHeight
            }

            // Adding half the shrink to each margin keeps the image centered before the finger
            // step moves it; losing 10 px of width adds 5 px to leftMargin.
            params.leftMargin = params.leftMargin + scaleWidth / 2 + toIntDeltaX(deltaX)
            params.topMargin = params.topMargin + scaleHeight / 2 + toIntDeltaY(deltaY)

            currentHeight = params.height
            currentWidth = params.width
            currentMarginLeft = params.leftMargin
            currentMarginTop = params.topMargin
            child.layoutParams = params
        }
    }

    /**
     * Truncates toward zero, so steps under one pixel add no movement.
     */
    private fun toIntDeltaX(deltaX: Float): Int {
        return deltaX.toInt()
    }

    private fun toIntDeltaY(deltaY: Float): Int {
        return deltaY.toInt()
    }

    /**
     * Optional; with none set, drags still move and shrink the images but never dismiss or restore
     * them.
     */
    var dismissListener: DismissListener? = null
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return dragHelper.onTouchEvent(event)
    }

    /**
     * onProgress rises during a drag and falls to 0 during a restore; onCancel follows each
     * restore animation, and onDismiss follows a release at 0.2 or more.
     */
    interface DismissListener {
        fun onProgress(progress: Float)
        fun onCancel()
        fun onDismiss()
    }

}
