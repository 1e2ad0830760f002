/*
 * Drives a two-stage slide: each frame moves the bottom panel to the animated value. When that
 * value reaches the panel's full height, a second animator raises the bottom bar frame from its
 * own height to 0.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;

import androidx.fragment.app.Fragment;

class FragmentSlideListener implements ValueAnimator.AnimatorUpdateListener {

    final PhotoEditorActivity activity;
    final Fragment fragment;

    FragmentSlideListener(PhotoEditorActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float height = (Float) animation.getAnimatedValue();

        activity.bottomPanel.setTranslationY(height);

        // Compared as exact floats, so the second stage starts only on a frame whose value equals
        // the panel height exactly.
        if (height == 1.0f * activity.bottomPanel.getHeight()) {
            activity.bottomBarFrame.setAlpha(1);
            activity.bottomBarFrame.setTranslationY(activity.bottomBarFrame.getHeight());
            float height2 = 1.0f * activity.bottomBarFrame.getHeight();
            ValueAnimator translationAnimator = ValueAnimator.ofFloat(height2, 0);
            // The duration in milliseconds equals the bar height in pixels; for example, a 144 px
            // bar rises in 144 ms.
            translationAnimator.setDuration((int) height2);
            translationAnimator.addUpdateListener(new SlideUpdateListener(this));
            translationAnimator.addListener(new SlideAnimatorListener(this));
            translationAnimator.start();
        }
    }
}
