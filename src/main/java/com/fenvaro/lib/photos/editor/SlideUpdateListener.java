/*
 * Moves the bottom bar frame to each value of the rise animation that FragmentSlideListener
 * starts, from the bar's height down to 0.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;

class SlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final FragmentSlideListener listener;

    SlideUpdateListener(FragmentSlideListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        listener.activity.bottomBarFrame.setTranslationY((float) valueAnimator.getAnimatedValue());
    }
}
