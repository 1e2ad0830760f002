/*
 * Runs a linear float animation from startValue to endValue and, when a state holder is given,
 * writes each frame's value into it so Compose readers update. onFinishListener fires when the
 * wrapping AnimatorSet ends.
 */
package com.fenvaro.camera.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import androidx.compose.runtime.MutableState

private const val DEFAULT_DELAY_TIME = "DefaultDelayTime"

val DEFAULT_DELAY_TIME_VALUE get() = DEFAULT_DELAY_TIME

fun animateValue(
    duration: Long = 2000,
    repeatCount: Int = 0,
    onFinishListener: () -> Unit = {},
    state: MutableState<Float>? = null,
    startValue: Float = 1.0f,
    endValue: Float = 0.0f
) {
    val valueAnimator = ValueAnimator.ofFloat(startValue, endValue)
    valueAnimator.interpolator = LinearInterpolator()
    valueAnimator.addUpdateListener {
        updateAnimatedValue(state, it)
    }

    // The set's duration is passed down to the child animator, so each pass lasts duration
    // milliseconds rather than the ValueAnimator default.
    val animatorSet = AnimatorSet()
    animatorSet.apply {
        setDuration(duration)
        valueAnimator.repeatCount = repeatCount
        playTogether(valueAnimator)
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationEnd(p0: Animator) {
                onFinishListener()
            }

            override fun onAnimationRepeat(p0: Animator) {}
            override fun onAnimationStart(p0: Animator) {}
        })
    }
    animatorSet.start()
}

private fun updateAnimatedValue(
    state: MutableState<Float>?,
    it: ValueAnimator
) {
    if (state != null) {
        // The cast holds because ofFloat only produces Float values.
        state.value = it.animatedValue as Float
    }
}
